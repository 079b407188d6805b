// Replacement for the smart page's servers (smart-page API, weather, news and fortune hosts): an HTTP server on 127.0.0.1 that answers from its own state.
package com.lanritro.smartpage.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import server.Requests;

/**
 * Serves the paths of RemoteDataHelper and FortuneInputView. Start it with {@link #start()}: it
 * sets the system property smartpage.server, which points their URLs at it, and {@link #stop()}
 * clears it. The public state (weather, news, contents, messages, agreements, game players) is
 * what the answers are built from; callers may change it.
 */
public class SmartPageServer {
	public static final String SERVER_PROPERTY = "smartpage.server";

	private static final int SUCCEED = 1;
	private static final int NOT_FOUND_DEVICE_ID = -5;
	private static final int DUPLICATED_DEVICE_ID = -6;

	private final HttpServer mServer;

	/** Current weather; the forecasts are derived from it. */
	public final Weather weather = new Weather();
	/** News by category ("sisa", "sports", "ent", "tv"). */
	public final Map<String, List<Article>> news = new LinkedHashMap<String, List<Article>>();
	/** Content boxes by locale, in the server's JSON form. */
	public final Map<String, JsonArray> contents = new LinkedHashMap<String, JsonArray>();
	public String defaultLocale = "ko";
	/** Greeting and card messages: locale -> message code -> messages. */
	public final Map<String, Map<String, List<String>>> messages = new LinkedHashMap<String, Map<String, List<String>>>();
	/** Agreement dates by device id (newagree and agree paths). */
	public final Map<String, String> agreements = new LinkedHashMap<String, String>();
	/** Game players by device id. */
	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	/** Fortune texts, picked by birth date and day. */
	public final List<String[]> fortunes = new ArrayList<String[]>();
	/** The last request paths, newest last. */
	public final List<String> requests = new ArrayList<String>();

	public static class Weather {
		public String code = "Clear";
		public double tc = 21.6;
		public double tmax = 25;
		public double tmin = 14;
		public String precipitation = "0";
		public String precProb = "10";
		public String wspd = "3";
		public String humidity = "40";
		public int dustValue = 35;
		public String tomorrowCode = "Cloudy";
		/** Alerts as {cmdCode, varCode, stressCode}. */
		public final List<int[]> alerts = new ArrayList<int[]>();
		public double lastLatitude;
		public double lastLongitude;
	}

	public static class Article {
		public final String title;
		public final String category;
		public final String subcategory;

		public Article(String title, String category, String subcategory) {
			this.title = title;
			this.category = category;
			this.subcategory = subcategory;
		}
	}

	public static class Player {
		public int playerIdx;
		public String nickname;
		public int score;
		public int gameCoin;
	}

	private SmartPageServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				SmartPageServer.this.handle(exchange);
			}
		});
		mServer.setExecutor(Executors.newSingleThreadExecutor());
		seed();
	}

	public static SmartPageServer start() throws IOException {
		SmartPageServer server = new SmartPageServer();
		server.mServer.start();
		System.setProperty(SERVER_PROPERTY, server.getBaseUrl());
		return server;
	}

	public void stop() {
		System.clearProperty(SERVER_PROPERTY);
		mServer.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Starting state: a few articles, one content box of each kind, greetings and fortunes. */
	private void seed() {
		String[] categories = {"sisa", "sports", "ent", "tv"};
		for (String category : categories) {
			List<Article> list = new ArrayList<Article>();
			for (int i = 1; i <= 10; i++) {
				list.add(new Article(category + " headline " + i, category, category + "_sub"));
			}
			news.put(category, list);
		}

		JsonArray boxes = new JsonArray();
		// the news box: its items are the ranking of the newsID's category (NATNEW0001 = sisa)
		JsonObject ranking = contentsBox("1", 1, "CTSPVD0005", "Today's news", "NEWRAN0001", 0);
		ranking.addProperty("newsID", "NATNEW0001");
		boxes.add(ranking);
		boxes.add(contentsBox("2", 2, "CTSPVD0002", "Picks for you", "CTSBXT0001", 4));
		boxes.add(contentsBox("3", 3, "CTSPVD0002", "Fortune", "CTSBXT0010", 1));
		JsonObject game = contentsBox("4", 4, "CTSPVD0002", "Mini game", "CTSBXT0009", 1);
		game.getAsJsonArray("contentsTemplate").get(0).getAsJsonObject().getAsJsonArray("contents").get(0).getAsJsonObject()
				.getAsJsonObject("externalLink").addProperty("contentsURL", getPath("/game1/trex.htm"));
		boxes.add(game);
		contents.put("ko", boxes);
		contents.put("en", boxes);

		Map<String, List<String>> en = new LinkedHashMap<String, List<String>>();
		en.put("CMNTIM0001", list("Good morning from the server."));
		en.put("CMNTIM0002", list("Enjoy your lunch."));
		en.put("CMNTIM0003", list("Have a nice afternoon."));
		en.put("CMNTIM0004", list("Good evening from the server."));
		en.put("CMNTIM0005", list("Sleep well."));
		en.put("CONMIS0001", list("$h$ called you"));
		en.put("CONMIS0002", list("$h$ called you $c$ times"));
		en.put("CONMIS0003", list("$h$ tried $c$ times to reach you"));
		en.put("CONMIS0004", list("$h$ called $c$ times. Call back now?"));
		en.put("CMNANN0001", list("Send a birthday message."));
		en.put("CMNANN0002", list("Send congratulations."));
		en.put("SCHNEX0001", list("Starts soon"));
		en.put("SCHNEX0002", list("Starting now"));
		en.put("SCHNEX0003", list("Already started"));
		for (int level = 0; level < 4; level++) {
			en.put(dustMessageCode(level), list("Fine dust: level " + level + "."));
		}
		for (String code : WEATHER_CODES) {
			en.put(weatherMessageCode(code), list(code + " weather."));
		}
		for (int i = 1; i <= 6; i++) {
			en.put("WEASCE000" + i, list("The weather changes soon."));
		}
		for (int i = 1; i <= 12; i++) {
			en.put(alertMessageCode(i), list("Weather warning " + i + "."));
		}
		messages.put("en", en);
		messages.put("ko", en);

		fortunes.add(new String[]{"A good day to start something new.", "Luck comes from the east."});
		fortunes.add(new String[]{"Rest and plan ahead.", "A friend brings good news."});
		fortunes.add(new String[]{"Money comes and goes today.", "Keep your promises."});
	}

	/** The weather codes the server reports (WeatherCollector's names). */
	public static final String[] WEATHER_CODES = {"Clear", "Cloudy", "Muddy", "Rain", "Snow", "RainOrSnow", "Lightning",
			"ThunderStorm", "Foggy", "Dust", "Windy", "Hot", "Cold", "Hail", "Typhoon", "Tornado"};

	private static String weatherMessageCode(String code) {
		int index = 0;
		for (int i = 0; i < WEATHER_CODES.length; i++) {
			if (WEATHER_CODES[i].equals(code)) {
				index = i + 1;
			}
		}
		return String.format(Locale.US, "WEASTA%04d", index);
	}

	private static String dustMessageCode(int level) {
		return "WEADUS000" + (level + 1);
	}

	private static String alertMessageCode(int varCode) {
		return String.format(Locale.US, "WEAALE%04d", varCode);
	}

	private String getPath(String path) {
		return getBaseUrl() + path;
	}

	private static List<String> list(String... items) {
		List<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	private JsonObject newsBox(String id, int order, String newsId, String title) {
		JsonObject box = new JsonObject();
		box.addProperty("id", id);
		box.addProperty("type", "CTSPVD0001");
		box.addProperty("newsID", newsId);
		box.addProperty("order", order);
		box.addProperty("title", title);
		box.addProperty("iconImageUrl", getPath("/img/icon_" + id + ".png"));
		return box;
	}

	private JsonObject contentsBox(String id, int order, String type, String title, String contentsType, int count) {
		JsonObject box = newsBox(id, order, null, title);
		box.remove("newsID");
		box.addProperty("type", type);
		JsonObject template = new JsonObject();
		template.addProperty("contentsType", contentsType);
		template.addProperty("order", 1);
		JsonArray items = new JsonArray();
		for (int i = 1; i <= count; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("id", id + "_" + i);
			item.addProperty("title", title + " " + i);
			item.addProperty("isApp", "N");
			item.addProperty("category", "contents");
			item.addProperty("type", contentsType);
			item.addProperty("thumbnailUrl", getPath("/img/contents_" + id + "_" + i + ".png"));
			JsonArray tags = new JsonArray();
			tags.add(title);
			item.add("tagList", tags);
			JsonObject link = new JsonObject();
			link.addProperty("contentsURL", getPath("/contents/" + id + "/" + i));
			item.add("externalLink", link);
			items.add(item);
		}
		template.add("contents", items);
		JsonArray templates = new JsonArray();
		templates.add(template);
		box.add("contentsTemplate", templates);
		return box;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = Requests.text(exchange.getRequestBody());
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + path);
		}
		String type = "application/json; charset=utf-8";
		byte[] answer;
		int status = 200;
		try {
			String text;
			synchronized (this) {
				text = answer(exchange.getRequestMethod(), path, Requests.form(query), body);
			}
			if (text == null) {
				status = 404;
				text = "{}";
			} else if (text.startsWith("<?xml")) {
				type = "text/xml; charset=utf-8";
			} else if (text.startsWith("<html")) {
				type = "text/html; charset=utf-8";
			}
			answer = text.getBytes("UTF-8");
			// Every /img/ path gets a generated 16-by-16 solid-colour PNG, not a stored picture as
			// from the real image hosts. The colour comes from the path's hashCode, so the same
			// path always gets the same colour. png forces each colour byte to at least 0x40,
			// which keeps the image from being black.
			if (path.startsWith("/img/")) {
				type = "image/png";
				answer = png(path.hashCode());
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = ("{\"msg\":\"" + e + "\"}").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** The answer text for one request; null for an unknown path. */
	private String answer(String method, String path, Map<String, String> query, String body) {
		Map<String, String> form = body.trim().startsWith("{") ? jsonForm(body) : Requests.form(body);
		if (path.equals("/weather/weather/sp/current")) {
			return weather(form);
		} else if (path.equals("/spapi/message/getMessages")) {
			return messages();
		} else if (path.equals("/launcher/api")) {
			return newsFeed();
		} else if (path.equals("/Api/Launcher/RankXml")) {
			return rankXml(query.get("cate"));
		} else if (path.equals("/spapi/contents/getContentsLayout")) {
			JsonObject result = new JsonObject();
			for (Map.Entry<String, JsonArray> entry : contents.entrySet()) {
				result.add(entry.getKey(), entry.getValue());
			}
			JsonObject res = new JsonObject();
			res.add("result", result);
			res.addProperty("defaultLocale", defaultLocale);
			return res.toString();
		} else if (path.startsWith("/spapi/newagree/") || path.startsWith("/spapi/agree/")) {
			return agree(path.substring(path.lastIndexOf('/') + 1), form.get("deviceId"));
		} else if (path.startsWith("/spapi/smartgame/")) {
			return game(method, path.substring("/spapi/smartgame/".length()).split("/"), query, form);
		} else if (path.startsWith("/unse/")) {
			return fortune(path, form);
		} else if (path.startsWith("/img/")) {
			return "";
		} else if (path.startsWith("/news/") || path.startsWith("/contents/") || path.startsWith("/game1/")) {
			return "<html><body><h1>" + path + "</h1></body></html>";
		}
		return null;
	}

	private String weather(Map<String, String> form) {
		JsonObject res = new JsonObject();
		try {
			weather.lastLatitude = Double.parseDouble(form.get("latitude"));
			weather.lastLongitude = Double.parseDouble(form.get("longitude"));
		} catch (RuntimeException e) {
			res.addProperty("status", 0);
			return res.toString();
		}
		res.addProperty("status", 1);
		JsonObject result = new JsonObject();
		JsonObject location = new JsonObject();
		// In this stub the place names are the same fixed strings for any coordinates, and the
		// coordinates are only parsed and kept in lastLatitude and lastLongitude. The real weather
		// service names the place at the coordinates it is sent.
		location.addProperty("state", "State");
		location.addProperty("city", "City");
		location.addProperty("village", "Village");
		result.add("location", location);
		JsonObject temperature = new JsonObject();
		temperature.addProperty("tc", String.valueOf(weather.tc));
		temperature.addProperty("tmax", String.valueOf(weather.tmax));
		temperature.addProperty("tmin", String.valueOf(weather.tmin));
		result.add("temperature", temperature);
		JsonObject dust = new JsonObject();
		dust.addProperty("value", String.valueOf(weather.dustValue));
		int level = weather.dustValue <= 30 ? 0 : weather.dustValue <= 80 ? 1 : weather.dustValue <= 150 ? 2 : 3;
		dust.addProperty("level", level);
		dust.addProperty("messageCode", dustMessageCode(level));
		result.add("dust", dust);
		JsonObject current = new JsonObject();
		current.addProperty("precProb", weather.precProb);
		current.addProperty("precipitation", weather.precipitation);
		current.addProperty("wspd", weather.wspd);
		current.addProperty("humidity", weather.humidity);
		result.add("current", current);
		result.add("now", codeObject(weather.code));
		result.add("today", codeObject(weather.code));
		result.add("tomorrow", codeObject(weather.tomorrowCode));
		result.add("soon", codeObject(weather.code));

		// Hourly: the next six 3-hour steps, moving from today's weather to tomorrow's.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		JsonArray hourly = new JsonArray();
		for (int i = 1; i <= 6; i++) {
			Calendar at = (Calendar) calendar.clone();
			at.add(Calendar.HOUR_OF_DAY, 3 * i);
			JsonObject hour = new JsonObject();
			hour.addProperty("commonCode", i <= 3 ? weather.code : weather.tomorrowCode);
			hour.addProperty("dateTime", at.getTimeInMillis());
			hour.addProperty("precProb", weather.precProb);
			double daily = Math.sin((at.get(Calendar.HOUR_OF_DAY) - 9) * Math.PI / 12);
			hour.addProperty("tc", String.valueOf(Math.round(((weather.tmax + weather.tmin) / 2 + daily * (weather.tmax - weather.tmin) / 2) * 10) / 10.0));
			hourly.add(hour);
		}
		result.add("hourlyList", hourly);
		// Daily: today and the next six days.
		JsonArray dailyList = new JsonArray();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 0; i < 7; i++) {
			Calendar day = (Calendar) calendar.clone();
			day.add(Calendar.DAY_OF_MONTH, i);
			JsonObject daily = new JsonObject();
			daily.addProperty("commonCode", i == 0 ? weather.code : weather.tomorrowCode);
			daily.addProperty("date", format.format(day.getTime()));
			daily.addProperty("day", day.get(Calendar.DAY_OF_WEEK));
			// The daily highs and lows here come from a fixed pattern rather than a forecast. For
			// i = 0..6, the high adds 0, 1, 2, 0, 1, 2, 0 to tmax. The low subtracts 0, 1, 0, 1,
			// 0, 1, 0 from tmin.
			daily.addProperty("tmax", String.valueOf(weather.tmax + (i % 3)));
			daily.addProperty("tmin", String.valueOf(weather.tmin - (i % 2)));
			dailyList.add(daily);
		}
		result.add("dailyList", dailyList);
		JsonArray alerts = new JsonArray();
		for (int[] alert : weather.alerts) {
			JsonObject item = new JsonObject();
			item.addProperty("cmdCode", alert[0]);
			item.addProperty("varCode", alert[1]);
			item.addProperty("stressCode", alert[2]);
			item.addProperty("messageCode", alertMessageCode(alert[1]));
			alerts.add(item);
		}
		result.add("alertList", alerts);
		res.add("result", result);
		return res.toString();
	}

	private JsonObject codeObject(String code) {
		JsonObject object = new JsonObject();
		object.addProperty("commonCode", code);
		object.addProperty("messageCode", weatherMessageCode(code));
		return object;
	}

	private String messages() {
		JsonObject result = new JsonObject();
		for (Map.Entry<String, Map<String, List<String>>> locale : messages.entrySet()) {
			JsonObject codes = new JsonObject();
			for (Map.Entry<String, List<String>> code : locale.getValue().entrySet()) {
				JsonArray texts = new JsonArray();
				for (String text : code.getValue()) {
					texts.add(text);
				}
				codes.add(code.getKey(), texts);
			}
			result.add(locale.getKey(), codes);
		}
		JsonObject res = new JsonObject();
		res.add("result", result);
		res.addProperty("defaultLocale", defaultLocale);
		return res.toString();
	}

	private String newsFeed() {
		JsonObject res = new JsonObject();
		for (Map.Entry<String, List<Article>> category : news.entrySet()) {
			JsonArray items = new JsonArray();
			int index = 0;
			for (Article article : category.getValue()) {
				index++;
				JsonObject item = new JsonObject();
				item.addProperty("title", article.title);
				item.addProperty("url", getBaseUrl() + "/news/" + category.getKey() + "/" + index);
				item.addProperty("thumbnail_url", getBaseUrl() + "/img/" + category.getKey() + index + ".png");
				item.addProperty("category", article.category);
				item.addProperty("subcategory", article.subcategory);
				item.addProperty("excerpt", article.title);
				JsonArray tags = new JsonArray();
				tags.add(article.category);
				item.add("tags", tags);
				items.add(item);
			}
			res.add(category.getKey(), items);
		}
		return res.toString();
	}

	private String rankXml(String cate) {
		String category = "spo".equals(cate) ? "sports" : cate;
		List<Article> articles = news.get(category);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rank>");
		if (articles == null) {
			xml.append("<result_code>0</result_code><result_message>unknown cate</result_message></rank>");
			return xml.toString();
		}
		xml.append("<result_code>1</result_code><result_message>OK</result_message><result_version>1</result_version>");
		xml.append("<result_date>").append(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date())).append("</result_date><news_list>");
		int rank = 0;
		for (Article article : articles) {
			rank++;
			xml.append("<news><rank>").append(rank).append("</rank><title>").append(escape(article.title))
					.append("</title><url>").append(getBaseUrl()).append("/news/").append(category).append('/').append(rank)
					.append("</url><image_url>").append(getBaseUrl()).append("/img/").append(category).append(rank).append(".png</image_url></news>");
		}
		xml.append("</news_list></rank>");
		return xml.toString();
	}

	private String agree(String action, String deviceId) {
		JsonObject res = new JsonObject();
		if (deviceId == null || deviceId.length() == 0) {
			res.addProperty("result", NOT_FOUND_DEVICE_ID);
			res.addProperty("msg", "no deviceId");
			return res.toString();
		}
		String date = agreements.get(deviceId);
		if ("create".equals(action)) {
			if (date != null) {
				res.addProperty("result", DUPLICATED_DEVICE_ID);
				res.addProperty("date", date);
			} else {
				date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
				agreements.put(deviceId, date);
				res.addProperty("result", SUCCEED);
				res.addProperty("date", date);
			}
		} else if ("withdraw".equals(action)) {
			res.addProperty("result", agreements.remove(deviceId) != null ? SUCCEED : NOT_FOUND_DEVICE_ID);
		} else if ("info".equals(action)) {
			res.addProperty("result", date != null ? SUCCEED : NOT_FOUND_DEVICE_ID);
			if (date != null) {
				res.addProperty("date", date);
			}
		} else {
			return null;
		}
		res.addProperty("msg", action);
		return res.toString();
	}

	/** parts: "player"[, id[, action]] or "game", id, action. */
	private String game(String method, String[] parts, Map<String, String> query, Map<String, String> form) {
		JsonObject res = new JsonObject();
		if (parts[0].equals("player")) {
			if (parts.length == 1) {
				String deviceId = form.get("deviceId");
				if (players.containsKey(deviceId)) {
					res.addProperty("result", DUPLICATED_DEVICE_ID);
					return res.toString();
				}
				Player player = new Player();
				player.playerIdx = players.size() + 1;
				player.nickname = form.get("nickname");
				players.put(deviceId, player);
				return playerAnswer(deviceId, player);
			}
			Player player = players.get(parts[1]);
			if (player == null) {
				res.addProperty("result", NOT_FOUND_DEVICE_ID);
				res.addProperty("msg", "no player");
				return res.toString();
			}
			String action = parts.length > 2 ? parts[2] : "";
			if (action.equals("reset")) {
				player.score = 0;
				player.gameCoin = 0;
				player.nickname = form.get("nickname");
			} else if (action.equals("addcoin") || action.equals("subcoin")) {
				int count = Integer.parseInt(form.get("count"));
				player.gameCoin = Math.max(0, player.gameCoin + (action.equals("addcoin") ? count : -count));
			} else if ("PUT".equals(method)) {
				player.nickname = form.get("nickname");
			}
			return playerAnswer(parts[1], player);
		} else if (parts[0].equals("game") && parts.length == 3) {
			if (parts[2].equals("recordgame")) {
				Player player = players.get(form.get("deviceId"));
				if (player == null) {
					res.addProperty("result", NOT_FOUND_DEVICE_ID);
					return res.toString();
				}
				player.score = Math.max(player.score, Integer.parseInt(form.get("score")));
				player.gameCoin += Integer.parseInt(form.get("gameCoin"));
				return playerAnswer(form.get("deviceId"), player);
			} else if (parts[2].equals("toprecord")) {
				List<Map.Entry<String, Player>> ranking = new ArrayList<Map.Entry<String, Player>>(players.entrySet());
				java.util.Collections.sort(ranking, new java.util.Comparator<Map.Entry<String, Player>>() {
					@Override
					public int compare(Map.Entry<String, Player> a, Map.Entry<String, Player> b) {
						return b.getValue().score - a.getValue().score;
					}
				});
				JsonArray top = new JsonArray();
				for (int i = 0; i < ranking.size() && i < 10; i++) {
					top.add(playerData(ranking.get(i).getKey(), ranking.get(i).getValue()));
				}
				JsonObject data = new JsonObject();
				Player me = players.get(query.get("deviceId"));
				data.addProperty("playerHighest", me != null ? me.score : 0);
				data.add("topRecords", top);
				res.addProperty("result", SUCCEED);
				res.add("data", data);
				return res.toString();
			}
		}
		return null;
	}

	private String playerAnswer(String deviceId, Player player) {
		JsonObject res = new JsonObject();
		res.addProperty("result", SUCCEED);
		res.add("data", playerData(deviceId, player));
		return res.toString();
	}

	private JsonObject playerData(String deviceId, Player player) {
		JsonObject data = new JsonObject();
		data.addProperty("deviceId", deviceId);
		data.addProperty("nickname", player.nickname);
		data.addProperty("score", player.score);
		data.addProperty("playerIdx", player.playerIdx);
		data.addProperty("gameCoin", player.gameCoin);
		return data;
	}

	/** Today's fortune, lucky numbers or a dream reading for the birth data in the form. */
	private String fortune(String path, Map<String, String> form) {
		String birthDay = form.get("BirthDay");
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		Random random = new Random((birthDay + "|" + form.get("Sex") + "|" + form.get("Calendar") + "|" + today).hashCode());
		JsonArray answer = new JsonArray();
		JsonObject item = new JsonObject();
		if (path.startsWith("/unse/ilunse/")) {
			if (birthDay == null || birthDay.length() != 8) {
				return "[]";
			}
			String[] fortune = fortunes.get(random.nextInt(fortunes.size()));
			item.addProperty("fortune1", fortune[0]);
			item.addProperty("fortune2", fortune[1]);
		} else if (path.startsWith("/unse/luckey_num/")) {
			int first = 1 + random.nextInt(45);
			int second = 1 + (first + random.nextInt(44)) % 45;
			item.addProperty("luckyNumber1", String.valueOf(first));
			item.addProperty("luckyNumber2", String.valueOf(second));
		} else if (path.startsWith("/unse/dream/")) {
			item.addProperty("keyword", form.get("KeyWord"));
			item.addProperty("dream", fortunes.get(Math.abs(String.valueOf(form.get("KeyWord")).hashCode()) % fortunes.size())[1]);
		} else {
			return null;
		}
		answer.add(item);
		return answer.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> jsonForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		JsonObject object = JsonParser.parseString(body).getAsJsonObject();
		for (String key : object.keySet()) {
			form.put(key, object.get(key).getAsString());
		}
		return form;
	}

	/** A small solid PNG whose colour follows seed. */
	private static byte[] png(int seed) throws IOException {
		int size = 16;
		byte[] raw = new byte[size * (1 + size * 3)];
		int colour = 0x404040 | (seed & 0xbfbfbf);
		for (int y = 0; y < size; y++) {
			int row = y * (1 + size * 3);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) (colour >> 16);
				raw[row + 2 + x * 3] = (byte) (colour >> 8);
				raw[row + 3 + x * 3] = (byte) colour;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length + 64];
		int length = deflater.deflate(buffer);
		byte[] data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
		chunk(out, "IDAT", data);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] name = type.getBytes("US-ASCII");
		crc.update(name);
		crc.update(data);
		out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
		out.write(name);
		out.write(data);
		long value = crc.getValue();
		out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}
}
