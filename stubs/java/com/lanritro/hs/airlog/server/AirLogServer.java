// Stand-in for the AirLog log server: records each event posted to /salog/v1.0/event/<id> on 127.0.0.1.
package com.lanritro.hs.airlog.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import server.Requests;

public class AirLogServer {

	private static final String EVENT_PATH = "/salog/v1.0/event/";

	/** One received event: its id, the posted parameters and the (encrypted) device headers. */
	public static class Event {
		public final String id;
		public final JSONObject params;
		public final Map<String, String> headers;

		Event(String id, JSONObject params, Map<String, String> headers) {
			this.id = id;
			this.params = params;
			this.headers = headers;
		}
	}

	private final List<Event> events = new ArrayList<>();
	private HttpServer server;

	/** Starts listening on 127.0.0.1 at a free port. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(EVENT_PATH, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give AirLogAgent.setServerUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<Event> getEvents() {
		return new ArrayList<>(events);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(EVENT_PATH.length());
		int status;
		String answer;
		try {
			String body = Requests.text(exchange.getRequestBody());
			JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			Map<String, String> headers = new HashMap<>();
			for (String name : exchange.getRequestHeaders().keySet()) {
				headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			int count = 0;
			synchronized (this) {
				events.add(new Event(id, params, headers));
				for (Event event : events) {
					if (event.id.equals(id)) {
						count++;
					}
				}
			}
			status = 200;
			answer = new JSONObject().put("eventId", id).put("count", count).toString();
		} catch (JSONException e) {
			status = 400;
			answer = "{\"error\":\"body is not a JSON object\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
