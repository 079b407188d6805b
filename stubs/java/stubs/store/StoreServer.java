// Stand-in for the store server (StoreApi's endpoints): a small HTTP server on 127.0.0.1 serving its own catalogue.
package stubs.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the store's POSTs (query parameters in the URL) with the JSON that the store's response
 * models read: theme categories and their pages of contents, card pages and their boxes, banners
 * that rotate by the last exposed index, link buttons, and statistics that it counts. Images are
 * served under /img/ as small PNGs. Point the store at it with the system property
 * "store.server.url" set to {@link #getBaseUrl()}.
 */
public class StoreServer {

	public static final String PROPERTY = "store.server.url";

	private HttpServer server;

	private final List<JSONObject> themeCategories = new ArrayList<>();
	private final Map<Long, List<JSONObject>> themeContents = new HashMap<>();
	private final Map<Long, List<JSONObject>> themeBoxes = new HashMap<>();
	private final List<JSONObject> cardPages = new ArrayList<>();
	private final Map<Long, List<JSONObject>> cardBoxes = new HashMap<>();
	private final Map<String, List<JSONObject>> banners = new HashMap<>();
	private final List<JSONObject> buttons = new ArrayList<>();
	private final Map<String, Integer> statistics = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();

	/** Starts on a free port of 127.0.0.1 with the default catalogue. */
	public StoreServer() throws IOException {
		this(0);
	}

	public StoreServer(int port) throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Times the statistics entry (type, clicked id) was received. */
	public synchronized int getStatisticsCount(String type, long clickId) {
		Integer count = statistics.get(type + ":" + clickId);
		return count == null ? 0 : count;
	}

	/** Paths of the API requests received, in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	/** Removes every theme category, so the theme list comes back empty. */
	public synchronized void clearThemeCategories() {
		themeCategories.clear();
	}

	public static void main(String[] args) throws IOException {
		StoreServer s = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getBaseUrl());
	}

	// catalogue

	private void seed() {
		try {
			themeCategories.add(category(1, "RECOMMEND", "Featured", 0));
			themeCategories.add(category(2, "TOP100", "Top 100", 0));
			themeCategories.add(category(3, "NEW", "New", 1700000000000L));
			themeCategories.add(category(4, "STEDY", "Classic", 0));

			List<JSONObject> all = new ArrayList<>();
			String[] types = { "THEME", "LIVE", "MULTI" };
			for (int i = 1; i <= 30; i++) {
				all.add(new JSONObject()
						.put("idx", 100 + i)
						.put("contentsType", types[i % 3])
						.put("subContentsType", i % 4 == 0 ? "THEMEPLUS" : "NORMALTHEME")
						.put("title", "Theme " + i)
						.put("price", "0")
						.put("size", 1024L * i)
						.put("packageName", "com.cysanix.theme.sample" + i)
						.put("thumbUrl", "/img/theme_" + i + ".png")
						.put("marketUrl", "com.cysanix.theme.sample" + i)
						.put("newBadgeFlag", i > 27 ? "Y" : "N"));
			}
			themeContents.put(2L, all);
			themeContents.put(3L, all);
			themeBoxes.put(1L, boxes("themeboxDetailObject", "contentsList", all));
			themeBoxes.put(4L, boxes("themeboxDetailObject", "contentsList", all.subList(12, 30)));

			cardPages.add(new JSONObject().put("idx", 11).put("title", "Cards").put("nBadgeCheckDate", 1700000000000L));
			List<JSONObject> cards = new ArrayList<>();
			for (int i = 1; i <= 12; i++) {
				cards.add(new JSONObject()
						.put("idx", 200 + i)
						.put("title", "Card " + i)
						.put("thumbUrl", "/img/card_" + i + ".png")
						.put("marketPid", "com.cysanix.card.sample" + i));
			}
			cardBoxes.put(11L, boxes("cardboxDetailObject", "cardContentsList", cards));

			for (String where : new String[] { "NORMAL", "CARD" }) {
				for (String position : new String[] { "top", "middle", "bottom" }) {
					List<JSONObject> list = new ArrayList<>();
					for (int i = 1; i <= 2; i++) {
						long idx = (where.equals("CARD") ? 500 : 300) + (position.equals("top") ? 0 : position.equals("middle") ? 10 : 20) + i;
						if (position.equals("middle")) {
							list.add(new JSONObject().put("idx", idx)
									.put("leftThumbUrl", "/img/banner_" + idx + "_l.png").put("leftLinkType", "MarketSearch").put("leftLink", "theme")
									.put("rightThumbUrl", "/img/banner_" + idx + "_r.png").put("rightLinkType", "ETC_URL").put("rightLink", "/img/banner_" + idx + ".png"));
						} else {
							list.add(new JSONObject().put("idx", idx).put("thumbUrl", "/img/banner_" + idx + ".png")
									.put("linkType", "MarketDetail").put("link", "com.cysanix.theme.sample" + i));
						}
					}
					banners.put(where + ":" + position, list);
				}
			}

			buttons.add(new JSONObject().put("btnPosition", "LEFT").put("title", "Notice").put("linkType", "WebLink")
					.put("linkUrl", "/img/notice.png").put("imageUrl", "/img/button_left.png"));
			buttons.add(new JSONObject().put("btnPosition", "RIGHT").put("title", "More themes").put("linkType", "Store")
					.put("linkSelect", "MarketSearch").put("searchKeyword", "theme").put("imageUrl", "/img/button_right.png"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject category(long idx, String type, String title, long badgeDate) throws JSONException {
		return new JSONObject().put("idx", idx).put("categoryType", type).put("title", title).put("nBadgeCheckDate", badgeDate);
	}

	/** One box of each type (1, 2, 3 and 6 items) taken in turn from the contents. */
	private static List<JSONObject> boxes(String detailKey, String listKey, List<JSONObject> contents) throws JSONException {
		String[] codes = { "HIGHLIGHT", "EMPHASIS_2", "EMPHASIS_3", "NORMAL" };
		int[] sizes = { 1, 2, 3, 6 };
		List<JSONObject> result = new ArrayList<>();
		int next = 0;
		for (int i = 0; i < codes.length && next < contents.size(); i++) {
			JSONArray items = new JSONArray();
			for (int j = 0; j < sizes[i] && next < contents.size(); j++) {
				items.put(contents.get(next++));
			}
			result.add(new JSONObject()
					.put("idx", 900 + i)
					.put("boxTypeCode", codes[i])
					.put("title", "Box " + (i + 1))
					.put("moreFlag", i == 3 ? "Y" : "N")
					.put("searchKeyword", "theme")
					.put(detailKey, new JSONObject()
							.put("bgImgUrl", "/img/box_" + i + ".png")
							.put("etcImgUrl", "/img/icons_" + i + ".png")
							.put("bgOnlyFlag", "N")
							.put("textColor", "FFFFFF")
							.put("titleTextColor", "212121")
							.put("titleBgColor", "EEEEEE"))
					.put(listKey, items));
		}
		return result;
	}

	// requests

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = Requests.form(exchange.getRequestURI().getRawQuery());
		exchange.getRequestBody().close();
		try {
			if (path.startsWith("/img/")) {
				send(exchange, 200, "image/png", png(path));
				return;
			}
			JSONObject body;
			synchronized (this) {
				requests.add(path);
				body = answer(path, query);
			}
			if (body == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json;charset=UTF-8", absolute(body.toString()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, String> query) throws JSONException {
		switch (path) {
		case "/api/phase21/category/getCategoryList":
			return ok().put("categoryList", new JSONArray(themeCategories));
		case "/api/phase21/category/getCategoryDetail":
			return categoryDetail(number(query, "categoryIdx", -1), (int) number(query, "pageNum", -1), (int) number(query, "pageSize", -1));
		case "/api/phase20/cardPage/getCardPageList":
			return ok().put("cardPageList", new JSONArray(cardPages));
		case "/api/phase20/cardPage/getCardPageDetail": {
			List<JSONObject> list = cardBoxes.get(number(query, "cardPageIdx", -1));
			return list == null ? fail("unknown card page") : ok().put("cardBoxList", new JSONArray(list));
		}
		case "/api/phase20/banner/getBanner":
			return banner(query);
		case "/api/phase20/button/getButtonList":
			return ok().put("buttonList", new JSONArray(buttons));
		case "/api/statistics/insertStatisticsData": {
			String type = query.get("type");
			if (type == null || !query.containsKey("clickId")) {
				return fail("type and clickId are required");
			}
			String key = type + ":" + number(query, "clickId", -1);
			statistics.put(key, getStatisticsCount(type, number(query, "clickId", -1)) + 1);
			return ok();
		}
		default:
			return null;
		}
	}

	private JSONObject categoryDetail(long categoryIdx, int pageNum, int pageSize) throws JSONException {
		boolean known = false;
		for (JSONObject category : themeCategories) {
			known |= category.getLong("idx") == categoryIdx;
		}
		if (!known) {
			return fail("unknown category");
		}
		List<JSONObject> contents = themeContents.containsKey(categoryIdx) ? themeContents.get(categoryIdx) : new ArrayList<JSONObject>();
		List<JSONObject> boxes = themeBoxes.containsKey(categoryIdx) ? themeBoxes.get(categoryIdx) : new ArrayList<JSONObject>();
		List<JSONObject> page = contents;
		if (pageNum > 0 && pageSize > 0) {
			int from = Math.min((pageNum - 1) * pageSize, contents.size());
			page = contents.subList(from, Math.min(from + pageSize, contents.size()));
		}
		return ok()
				.put("themeBoxList", new JSONArray(boxes))
				.put("contentsList", new JSONArray(page))
				.put("pagingParam", new JSONObject()
						.put("pageNum", pageNum > 0 ? pageNum : 1)
						.put("pageSize", pageSize > 0 ? pageSize : contents.size())
						.put("totalCount", contents.size()));
	}

	/** For each position the banner after the last exposed one is shown, wrapping round. */
	private JSONObject banner(Map<String, String> query) throws JSONException {
		String where = query.get("classification");
		if (!banners.containsKey(where + ":top")) {
			return fail("unknown classification");
		}
		JSONObject result = ok();
		for (String position : new String[] { "top", "middle", "bottom" }) {
			List<JSONObject> list = banners.get(where + ":" + position);
			long lastExposed = number(query, position + "LastExposedIdx", -1);
			int next = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getLong("idx") == lastExposed) {
					next = (i + 1) % list.size();
				}
			}
			JSONObject chosen = list.get(next);
			result.put(position + "Banner", chosen).put(position + "LastExposedIdx", chosen.getLong("idx"));
		}
		return result;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("resultCode", 1).put("resultMsg", "success");
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("resultCode", 0).put("resultMsg", message);
	}

	/** Relative "/img/..." links become links to this server. */
	private String absolute(String json) {
		return json.replace("\"\\/img\\/", "\"" + getBaseUrl() + "/img/").replace("\"/img/", "\"" + getBaseUrl() + "/img/");
	}

	private static long number(Map<String, String> query, String name, long fallback) {
		try {
			return query.containsKey(name) ? Long.parseLong(query.get(name)) : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 16x16 PNG in one colour taken from the image's name. */
	static byte[] png(String name) throws IOException {
		int rgb = name.hashCode() & 0xFFFFFF;
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
			raw.writeTo(out);
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16 & 0xFF);
		out.write(value >>> 8 & 0xFF);
		out.write(value & 0xFF);
	}
}
