// Stand-in for the card and member servers' HTTP front: a small HTTP/1.1 server on 127.0.0.1 that hands each request to a Handler.
package com.cysanix.cardviewer.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalHttpServer {
	/** Answers one request with a JSON text or an HTML page (starting with a tag; status 200), or null (status 404). */
	public interface Handler {
		String handle(String method, String path, Map<String, String> params, byte[] body) throws Exception;
	}

	/** A handler that also serves files: their bytes, or null when it has none at the path. */
	public interface FileHandler {
		byte[] file(String path);
	}

	private final ServerSocket mSocket;
	private final Handler mHandler;
	private volatile boolean mRunning = true;

	public LocalHttpServer(Handler handler) throws IOException {
		mHandler = handler;
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (mRunning) {
					try {
						final Socket s = mSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "LocalHttpServer");
		t.setDaemon(true);
		t.start();
	}

	/** http://127.0.0.1:port */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mSocket.getLocalPort();
	}

	public void stop() {
		mRunning = false;
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null) return;
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int c = line.indexOf(':');
				if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(body, read, length - read);
				if (n < 0) break;
				read += n;
			}
			String target = parts[1];
			Map<String, String> params = new HashMap<String, String>();
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) parseForm(target.substring(q + 1), params);
			String type = headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			}
			String answer;
			byte[] file = mHandler instanceof FileHandler ? ((FileHandler) mHandler).file(path) : null;
			try {
				answer = file != null ? "" : mHandler.handle(parts[0], path, params, body);
			} catch (Exception e) {
				answer = null;
			}
			byte[] out = file != null ? file : answer == null ? new byte[0] : answer.getBytes("UTF-8");
			OutputStream os = s.getOutputStream();
			String contentType = file != null ? "application/octet-stream"
					: (answer != null && answer.startsWith("<") && !answer.startsWith("<?") ? "text/html" : "application/json") + "; charset=UTF-8";
			os.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
					+ "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.length() == 0) continue;
			int e = pair.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
			params.put(k, e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
		}
	}

	/** Text parts become params; a file part is given under its name with its bytes as ISO-8859-1 text. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			int n = head.indexOf("name=\"");
			if (n < 0) continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			params.put(name, head.contains("filename=") ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') bos.write(c);
		}
		if (c < 0 && bos.size() == 0) return null;
		return bos.toString("UTF-8");
	}
}
