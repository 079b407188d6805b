// Stand-in for the wallet's card server (the member's membership cards): a small HTTP server on 127.0.0.1.
package server.syrup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each member's cards in memory; a test or run adds them and sets the setting
 * syrup.server.url to url(). POST /SyrupServer/user/cardlist/{token} with the form field
 * owpMemberId answers the member's cards as JSON: cardCount and cardList (id, type, name, image).
 */
public class SyrupServer {

	private final HttpServer server;
	private final Map<String, List<String[]>> cards = new HashMap<String, List<String[]>>();

	public SyrupServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/SyrupServer/user/cardlist/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String member = Requests.form(Requests.text(exchange.getRequestBody())).get("owpMemberId");
				StringBuilder out = new StringBuilder();
				synchronized (SyrupServer.this) {
					List<String[]> list = member == null || !cards.containsKey(member) ? new ArrayList<String[]>() : cards.get(member);
					out.append("{\"cardCount\":\"").append(list.size()).append("\",\"cardList\":[");
					for (int i = 0; i < list.size(); i++) {
						String[] c = list.get(i);
						out.append(i > 0 ? "," : "").append("{\"id\":").append(quote(c[0])).append(",\"type\":").append(quote(c[1]))
								.append(",\"name\":").append(quote(c[2])).append(",\"image\":").append(quote(c[3])).append('}');
					}
					out.append("]}");
				}
				byte[] body = out.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream stream = exchange.getResponseBody();
				stream.write(body);
				stream.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Gives the member a card (type "3" and "17" are membership cards). */
	public synchronized void addCard(String owpMemberId, String id, String type, String name, String imageUrl) {
		if (!cards.containsKey(owpMemberId)) {
			cards.put(owpMemberId, new ArrayList<String[]>());
		}
		cards.get(owpMemberId).add(new String[] { id, type, name, imageUrl });
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\');
			}
			b.append(c);
		}
		return b.append('"').toString();
	}
}
