// Stand-in for the full search's web sources (the search-card server, the trends feed and the web card's suggestions): a small HTTP server on 127.0.0.1.
package server.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ranks the words searched on each engine and the trending topics of each country from its own
 * counts:
 * GET /SearchCardServer/SearchList -> {"search_list":[{"search_engine":E,"item_list":[{"title":T}]}]},
 * the words of each engine most searched first;
 * GET /trends?geo=XX -> an RSS channel whose items are the country's topics, highest traffic first;
 * GET /complete/search?q=P -> [P, [W...]], the searched words (all engines) that start with P, most
 * searched first, at most ten.
 * The full view reads them through its settings search.server.url and search.trends.url, the web
 * card through search.suggest.url.
 */
public class SearchServer {

	private final HttpServer server;
	private final Map<String, Map<String, Integer>> searches = new LinkedHashMap<String, Map<String, Integer>>();
	private final Map<String, Map<String, Integer>> trends = new HashMap<String, Map<String, Integer>>();

	public SearchServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/SearchCardServer/SearchList", this::handleSearchList);
		server.createContext("/trends", this::handleTrends);
		server.createContext("/complete/search", this::handleSuggest);
	}

	/** Counts one search of the word on the engine. */
	public synchronized void recordSearch(String engine, String word) {
		Map<String, Integer> words = searches.get(engine);
		if (words == null) {
			words = new LinkedHashMap<String, Integer>();
			searches.put(engine, words);
		}
		Integer count = words.get(word);
		words.put(word, count == null ? 1 : count + 1);
	}

	/** Adds traffic to a topic of the country. */
	public synchronized void addTraffic(String geo, String topic, int traffic) {
		Map<String, Integer> topics = trends.get(geo);
		if (topics == null) {
			topics = new LinkedHashMap<String, Integer>();
			trends.put(geo, topics);
		}
		Integer sum = topics.get(topic);
		topics.put(topic, sum == null ? traffic : sum + traffic);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address for the setting search.server.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address for the setting search.trends.url. */
	public String trendsUrl() {
		return url() + "/trends";
	}

	/** The address for the setting search.suggest.url. */
	public String suggestUrl() {
		return url() + "/complete/search";
	}

	private static List<Map.Entry<String, Integer>> ranked(Map<String, Integer> counts) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		return entries;
	}

	private void handleSearchList(HttpExchange exchange) throws IOException {
		String body;
		synchronized (this) {
			try {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Map<String, Integer>> engine : searches.entrySet()) {
					JSONArray items = new JSONArray();
					for (Map.Entry<String, Integer> word : ranked(engine.getValue())) {
						items.put(new JSONObject().put("title", word.getKey()).put("count", word.getValue()));
					}
					list.put(new JSONObject().put("search_engine", engine.getKey()).put("item_list", items));
				}
				body = new JSONObject().put("search_list", list).toString();
			} catch (JSONException e) {
				send(exchange, 500, "text/plain", e.toString());
				return;
			}
		}
		send(exchange, 200, "application/json", body);
	}

	private void handleTrends(HttpExchange exchange) throws IOException {
		String geo = Requests.form(exchange.getRequestURI().getRawQuery()).get("geo");
		StringBuilder rss = new StringBuilder();
		synchronized (this) {
			Map<String, Integer> topics = geo != null ? trends.get(geo) : null;
			if (topics == null) {
				send(exchange, 404, "text/plain", "unknown geo");
				return;
			}
			rss.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
					.append("<rss version=\"2.0\" xmlns:ht=\"https://trends.example/trends/\"><channel>")
					.append("<title>").append(escape("Trends " + geo)).append("</title>");
			for (Map.Entry<String, Integer> topic : ranked(topics)) {
				rss.append("<item><title>").append(escape(topic.getKey())).append("</title>")
						.append("<ht:approx_traffic>").append(topic.getValue()).append("</ht:approx_traffic>")
						.append("</item>");
			}
			rss.append("</channel></rss>");
		}
		send(exchange, 200, "application/rss+xml", rss.toString());
	}

	private void handleSuggest(HttpExchange exchange) throws IOException {
		String prefix = Requests.form(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
		String lower = prefix.toLowerCase(Locale.ROOT);
		String body;
		synchronized (this) {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, Integer> words : searches.values()) {
				for (Map.Entry<String, Integer> word : words.entrySet()) {
					if (word.getKey().toLowerCase(Locale.ROOT).startsWith(lower)) {
						Integer sum = counts.get(word.getKey());
						counts.put(word.getKey(), sum == null ? word.getValue() : sum + word.getValue());
					}
				}
			}
			JSONArray words = new JSONArray();
			for (Map.Entry<String, Integer> word : ranked(counts)) {
				if (words.length() == 10) {
					break;
				}
				words.put(word.getKey());
			}
			body = new JSONArray().put(prefix).put(words).toString();
		}
		send(exchange, 200, "application/json", body);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
