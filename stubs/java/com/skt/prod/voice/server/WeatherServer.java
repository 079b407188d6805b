// Stand-in for the voice weather server (/voice/weather/*): a small HTTP server on 127.0.0.1.
package com.skt.prod.voice.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Forecasts from its own table of cities: current answers today, time one day ("day" days from
 * today, 0 to 6), week seven days. No location means Seoul; an unknown city is status -9, a day
 * outside the forecast -11. Start it and set voice.weather.url to url().
 */
public class WeatherServer {
	private final HttpServer server;
	/** city -> {current temperature, low, high, rain chance}; each later day adds one degree. */
	private final Map<String, int[]> cities = new HashMap<String, int[]>();

	public WeatherServer() throws IOException {
		cities.put("서울", new int[]{12, 6, 15, 20});
		cities.put("부산", new int[]{16, 11, 19, 10});
		cities.put("제주", new int[]{18, 14, 21, 60});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/voice/weather/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = answer(exchange.getRequestURI().getPath(), Requests.form(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	private String answer(String path, Map<String, String> q) {
		String city = q.containsKey("location") ? q.get("location").trim() : "서울";
		int day;
		try {
			day = Integer.parseInt(q.containsKey("day") ? q.get("day") : "0");
		} catch (NumberFormatException e) {
			return status(-9);
		}
		int[] w = cities.get(city);
		if (w == null) return status(-9);
		if (day < 0 || day > 6) return status(-11);

		int first = path.endsWith("/week") ? 0 : day;
		int count = path.endsWith("/week") ? 7 : 1;
		StringBuilder results = new StringBuilder();
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.KOREAN);
		SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.KOREAN);
		for (int i = first; i < first + count; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, i);
			if (results.length() > 0) results.append(',');
			results.append("{\"date\":\"").append(date.format(c.getTime())).append("\",\"day\":\"").append(weekday.format(c.getTime()))
					.append("\",\"dust\":\"좋음\",\"location\":{\"city\":\"").append(city).append("\"},\"temperature\":{\"tc\":\"")
					.append(w[0] + i).append("\",\"tmin\":\"").append(w[1] + i).append("\",\"tmax\":\"").append(w[2] + i)
					.append("\"},\"precipitation\":{\"prob\":\"").append(w[3]).append("\"}}");
		}
		return "{\"code\":1,\"msg\":\"ok\",\"info\":{\"status\":1,\"result\":[" + results + "]},\"voice\":[\"" + city + "의 날씨입니다.\"]}";
	}

	private static String status(int status) {
		return "{\"code\":1,\"msg\":\"ok\",\"info\":{\"status\":" + status + ",\"result\":[]}}";
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
