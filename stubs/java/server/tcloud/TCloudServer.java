// Stand-in for the T cloud server (member sessions and the open-platform document API): a small HTTP server on 127.0.0.1.
package server.tcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.Requests;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps members, sessions, documents and tags in memory. Start it and set tcloud.server.url to
 * url(). Member API: GET|POST /member/join?mdn, POST /member/login?mdn (session fields), and
 * POST|GET|DELETE /session/files[/name]?mdn&tcd-sessionid&tcd-authkey&memNo. Document API (header
 * access_token from issueToken, else error 3102): GET /token (an upload URL), POST /upload/{t}
 * (multipart, objectId header), GET|POST /document/tags, PUT /document/tags/{id}/documents,
 * GET /document/tags/{id}, DELETE /documents/{id}; files are served at /files/{id}/{name}.
 */
public class TCloudServer {

	static class Document {
		String id;
		String owner;
		String name;
		byte[] content;
	}

	private final HttpServer server;
	private final Map<String, String> members = new HashMap<String, String>();
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> uploads = new HashMap<String, String>();
	private final Map<String, Document> documents = new LinkedHashMap<String, Document>();
	private final Map<String, String[]> tags = new LinkedHashMap<String, String[]>();
	private final Map<String, java.util.List<String>> tagDocuments = new HashMap<String, java.util.List<String>>();
	private int nextId = 1;

	public TCloudServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tcloud/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					synchronized (TCloudServer.this) {
						route(exchange);
					}
				} catch (RuntimeException e) {
					send(exchange, 500, "<error><code>500</code><message>" + e + "</message></error>");
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tcloud";
	}

	/** Signs an account in: the returned access token is what the open-platform SDK would hold. */
	public synchronized String issueToken(String account) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return token;
	}

	public synchronized int documentCount() {
		return documents.size();
	}

	public void stop() {
		server.stop(0);
	}

	private void route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().substring("/tcloud".length());
		Map<String, String> query = Requests.form(exchange.getRequestURI().getRawQuery());
		byte[] body = Requests.bytes(exchange.getRequestBody());
		String[] parts = path.split("/");

		if (path.startsWith("/member/")) {
			String mdn = query.get("mdn");
			if (path.equals("/member/join") && method.equals("POST")) {
				if (!members.containsKey(mdn)) {
					members.put(mdn, String.valueOf(nextId++));
				}
				send(exchange, 200, "<result><code>0</code><mdn>" + mdn + "</mdn></result>");
			} else if (path.equals("/member/join")) {
				send(exchange, 200, "<result><code>" + (members.containsKey(mdn) ? "0" : "1") + "</code></result>");
			} else if (!members.containsKey(mdn)) {
				send(exchange, 200, "<result><code>1</code><message>not a member</message></result>");
			} else {
				String sessionId = UUID.randomUUID().toString();
				String authKey = UUID.randomUUID().toString();
				sessions.put(sessionId, new String[] { mdn, authKey, members.get(mdn) });
				send(exchange, 200, "<result><code>0</code><tcd-sessionid>" + sessionId + "</tcd-sessionid><tcd-authkey>"
						+ authKey + "</tcd-authkey><memNo>" + members.get(mdn) + "</memNo><mdn>" + mdn + "</mdn></result>");
			}
			return;
		}
		if (path.startsWith("/session/files")) {
			String[] session = sessions.get(query.get("tcd-sessionid"));
			if (session == null || !session[0].equals(query.get("mdn")) || !session[1].equals(query.get("tcd-authkey"))
					|| !session[2].equals(query.get("memNo"))) {
				send(exchange, 403, "<error><code>403</code></error>");
				return;
			}
			String owner = "member:" + session[2];
			if (method.equals("GET")) {
				send(exchange, 200, documentList(owner, null));
			} else if (method.equals("POST")) {
				store(owner, Requests.decode(parts[3]), body);
				send(exchange, 200, "<result><code>0</code></result>");
			} else {
				String name = Requests.decode(parts[3]);
				for (Document document : documents.values().toArray(new Document[0])) {
					if (document.owner.equals(owner) && document.name.equals(name)) {
						documents.remove(document.id);
					}
				}
				send(exchange, 200, "<result><code>0</code></result>");
			}
			return;
		}
		if (path.startsWith("/files/")) {
			Document document = documents.get(parts[2]);
			if (document == null) {
				send(exchange, 404, "");
				return;
			}
			exchange.sendResponseHeaders(200, document.content.length);
			OutputStream out = exchange.getResponseBody();
			out.write(document.content);
			out.close();
			return;
		}
		if (path.startsWith("/upload/")) {
			String owner = uploads.remove(parts[2]);
			if (owner == null) {
				send(exchange, 403, "");
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Document document = storeMultipart(owner, type.substring(type.indexOf("boundary=") + 9), body);
			exchange.getResponseHeaders().add("objectId", document.id);
			send(exchange, 201, "<result><objectId>" + document.id + "</objectId></result>");
			return;
		}

		String owner = tokens.get(exchange.getRequestHeaders().getFirst("access_token"));
		if (owner == null) {
			send(exchange, 200, "<error><id>" + UUID.randomUUID() + "</id><code>3102</code><category>oauth</category>"
					+ "<message>invalid access token</message></error>");
			return;
		}
		if (path.equals("/token")) {
			String upload = UUID.randomUUID().toString();
			uploads.put(upload, owner);
			send(exchange, 200, "<oneId><token>" + url() + "/upload/" + upload + "</token></oneId>");
		} else if (path.equals("/document/tags") && method.equals("POST")) {
			Matcher m = Pattern.compile("<name>(.*)</name>").matcher(new String(body, "UTF-8"));
			if (m.find()) {
				tags.put(String.valueOf(nextId++), new String[] { owner, m.group(1) });
			}
			send(exchange, 201, "<result><code>0</code></result>");
		} else if (path.equals("/document/tags")) {
			StringBuilder xml = new StringBuilder("<tags>");
			for (Map.Entry<String, String[]> tag : tags.entrySet()) {
				if (tag.getValue()[0].equals(owner)) {
					xml.append("<tag><tagId>").append(tag.getKey()).append("</tagId><name>").append(tag.getValue()[1]).append("</name></tag>");
				}
			}
			send(exchange, 200, xml.append("</tags>").toString());
		} else if (parts.length == 5 && parts[4].equals("documents") && method.equals("PUT")) {
			Matcher m = Pattern.compile("<objectId>(.*?)</objectId>").matcher(new String(body, "UTF-8"));
			java.util.List<String> list = tagDocuments.get(parts[3]);
			if (list == null) {
				list = new java.util.ArrayList<String>();
				tagDocuments.put(parts[3], list);
			}
			while (m.find()) {
				list.add(m.group(1));
			}
			send(exchange, 200, "<result><code>0</code></result>");
		} else if (parts.length == 4 && parts[2].equals("tags")) {
			send(exchange, 200, documentList(owner, tagDocuments.get(parts[3])));
		} else if (parts.length == 3 && parts[1].equals("documents") && method.equals("DELETE")) {
			Document document = documents.get(parts[2]);
			if (document != null && document.owner.equals(owner)) {
				documents.remove(parts[2]);
			}
			send(exchange, 200, "<result><code>0</code></result>");
		} else {
			send(exchange, 404, "<error><code>404</code></error>");
		}
	}

	private String documentList(String owner, java.util.List<String> ids) throws IOException {
		StringBuilder xml = new StringBuilder("<documents>");
		for (Document document : documents.values()) {
			if (document.owner.equals(owner) && (ids == null || ids.contains(document.id))) {
				xml.append("<document><objectId>").append(document.id).append("</objectId><name>").append(document.name)
						.append("</name><downloadUrl>").append(url()).append("/files/").append(document.id).append('/')
						.append(URLEncoder.encode(document.name, "UTF-8")).append("</downloadUrl></document>");
			}
		}
		return xml.append("</documents>").toString();
	}

	private Document store(String owner, String name, byte[] content) {
		Document document = new Document();
		document.id = String.valueOf(nextId++);
		document.owner = owner;
		document.name = name;
		document.content = content;
		documents.put(document.id, document);
		return document;
	}

	/** Takes the first part that carries a file name. */
	private Document storeMultipart(String owner, String boundary, byte[] body) throws IOException {
		String text = new String(body, "ISO-8859-1");
		int start = text.indexOf("filename=\"");
		String name = text.substring(start + 10, text.indexOf('"', start + 10));
		int content = text.indexOf("\r\n\r\n", start) + 4;
		int end = text.indexOf("\r\n--" + boundary, content);
		return store(owner, name, text.substring(content, end).getBytes("ISO-8859-1"));
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
