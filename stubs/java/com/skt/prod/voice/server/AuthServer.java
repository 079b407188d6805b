// Stand-in for the voice auth server (/AuthServer/*): a small HTTP server on 127.0.0.1; the card
// socket stand-in (CardServer) accepts the tokens it issued.
package com.skt.prod.voice.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the consent and token of each device id: authInfo answers result -5 for a device that
 * has not agreed, createAuth records the consent and issues a token, removeAuth forgets the
 * device. policy and location serve the terms pages. Start it and set voice.server.url to url().
 */
public class AuthServer {
	private final HttpServer server;
	private final Map<String, String> tokens = new HashMap<String, String>();

	public AuthServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/AuthServer/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String deviceId = Requests.form(Requests.text(exchange.getRequestBody())).get("deviceId");
				String body;
				String type = "application/json; charset=utf-8";
				if (path.endsWith("/policy") || path.endsWith("/location")) {
					body = "<html><body>" + (path.endsWith("/policy") ? "service terms" : "location terms") + "</body></html>";
					type = "text/html; charset=utf-8";
				} else if (deviceId == null || deviceId.isEmpty()) {
					body = "{\"result\":-3,\"msg\":\"bad request\"}";
				} else if (path.endsWith("/authInfo")) {
					body = tokens.containsKey(deviceId) ? info(deviceId) : "{\"result\":-5,\"msg\":\"not agreed\"}";
				} else if (path.endsWith("/createAuth")) {
					synchronized (tokens) {
						if (!tokens.containsKey(deviceId)) tokens.put(deviceId, UUID.randomUUID().toString());
					}
					body = info(deviceId);
				} else if (path.endsWith("/removeAuth")) {
					body = tokens.remove(deviceId) != null ? "{\"result\":1}" : "{\"result\":-5,\"msg\":\"not found\"}";
				} else {
					body = "{\"result\":-3}";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", type);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	private String info(String deviceId) {
		return "{\"result\":1,\"authInfo\":{\"token\":\"" + tokens.get(deviceId) + "\",\"deviceId\":\"" + deviceId
				+ "\",\"termAgreeYn\":\"Y\",\"termAgreeDate\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\"}}";
	}

	/** The token issued to a device, or null. */
	public String token(String deviceId) {
		return tokens.get(deviceId);
	}

	/** Whether the token was issued to a device that has not been removed. */
	public boolean issued(String token) {
		return tokens.containsValue(token);
	}

	/** Whether any device has agreed. */
	public boolean hasDevices() {
		return !tokens.isEmpty();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
