// Stand-in for the launcher's category server (title aliases, earphone-jack positions): a small HTTP server on 127.0.0.1.
package server.category;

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
import java.util.HashMap;
import java.util.Map;

/**
 * Serves what CategoryApi asks for from its own tables:
 * POST /category/aliases {"type","since","packages"} -> {"aliases":{package:alias}}; "new" answers
 * every known package, "update" only those changed after "since".
 * GET /earphone/position?model=M -> {"position":"DR"}, or 404 for an unknown model.
 */
public class CategoryServer {

	private final HttpServer server;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private final Map<String, Long> aliasTimes = new HashMap<String, Long>();
	private final Map<String, String> positions = new HashMap<String, String>();

	public CategoryServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/category/aliases", this::handleAliases);
		server.createContext("/earphone/position", this::handlePosition);
	}

	public synchronized void putAlias(String packageName, String alias, long changedAt) {
		aliases.put(packageName, alias);
		aliasTimes.put(packageName, changedAt);
	}

	public synchronized void putEarphonePosition(String model, String position) {
		positions.put(model, position);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to put into CategoryApi's setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handleAliases(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(Requests.text(exchange.getRequestBody()));
			boolean update = "update".equals(request.optString("type"));
			long since = request.optLong("since", 0L);
			JSONArray packages = request.getJSONArray("packages");
			JSONObject found = new JSONObject();
			synchronized (this) {
				for (int i = 0; i < packages.length(); i++) {
					String pkg = packages.getString(i);
					if (!aliases.containsKey(pkg)) continue;
					if (update && aliasTimes.get(pkg) <= since) continue;
					found.put(pkg, aliases.get(pkg));
				}
			}
			send(exchange, 200, new JSONObject().put("aliases", found).toString());
		} catch (JSONException e) {
			send(exchange, 400, "{}");
		}
	}

	private void handlePosition(HttpExchange exchange) throws IOException {
		String model = Requests.form(exchange.getRequestURI().getRawQuery()).get("model");
		String position;
		synchronized (this) {
			position = model == null ? null : positions.get(model);
		}
		if (position == null) {
			send(exchange, 404, "{}");
		} else {
			try {
				send(exchange, 200, new JSONObject().put("position", position).toString());
			} catch (JSONException e) {
				send(exchange, 500, "{}");
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
