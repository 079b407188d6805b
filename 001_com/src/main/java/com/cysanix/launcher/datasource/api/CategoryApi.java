package com.cysanix.launcher.datasource.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Client of the category server: the title aliases that app search matches apps by, and the
 * earphone-jack position of a phone model. The server's address is the system property
 * "com.cysanix.launcher.category.url" (this machine by default).
 */
public class CategoryApi {

	public static final String SERVER_URL_PROPERTY = "com.cysanix.launcher.category.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18093";

	private static final int TIMEOUT = 10000;

	private static final CategoryApi instance = new CategoryApi();

	public static CategoryApi getInstance() {
		return instance;
	}

	private String serverUrl() {
		return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
	}

	/**
	 * Asks for the aliases of the given packages: type "new" for packages never asked for,
	 * "update" for the stored ones changed on the server since the given time. Packages the server
	 * has no alias for are left out.
	 */
	public HashMap<String, String> getTitleAliases(String type, long since, HashSet<String> packages) throws IOException, JSONException {
		JSONObject request = new JSONObject();
		request.put("type", type);
		request.put("since", since);
		JSONArray list = new JSONArray();
		for (String pkg : packages) {
			list.put(pkg);
		}
		request.put("packages", list);

		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl() + "/category/aliases").openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("category server answered " + conn.getResponseCode());
			}
			JSONObject aliases = new JSONObject(read(conn.getInputStream())).getJSONObject("aliases");
			HashMap<String, String> result = new HashMap<String, String>();
			Iterator<String> keys = aliases.keys();
			while (keys.hasNext()) {
				String pkg = keys.next();
				result.put(pkg, aliases.getString(pkg));
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The earphone-jack position of the model: two letters, 'U' or 'D' then 'L' or 'R'. Null when
	 * the server does not know the model or cannot be reached.
	 */
	public String getEarphonePosition(String model) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl() + "/earphone/position?model=" + URLEncoder.encode(model, "UTF-8")).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject answer = new JSONObject(read(conn.getInputStream()));
			return answer.isNull("position") ? null : answer.getString("position");
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, read);
			}
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
