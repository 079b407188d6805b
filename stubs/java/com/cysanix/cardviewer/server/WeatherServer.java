// Stand-in for the weather server: place search and the weather of a place (nearest known place to the coordinates) from its own table, on 127.0.0.1.
package com.cysanix.cardviewer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class WeatherServer implements LocalHttpServer.Handler {
	private final LocalHttpServer mHttp;
	private final ArrayList<Object[]> mPlaces = new ArrayList<Object[]>();

	public WeatherServer() throws IOException {
		mHttp = new LocalHttpServer(this);
	}

	/** The value of the global setting weather_server_url. */
	public String getBaseUrl() {
		return mHttp.getBaseUrl();
	}

	public void stop() {
		mHttp.stop();
	}

	/**
	 * A place and its weather: condition code and temperature now, then (code, max, min) for each
	 * day from today.
	 */
	public synchronized void addPlace(String name, String region, double lat, double lon, int code, int temp, int[][] days) {
		mPlaces.add(new Object[] { name, region, lat, lon, code, temp, days });
	}

	@Override
	public synchronized String handle(String method, String path, Map<String, String> q, byte[] body) throws Exception {
		if ("/search".equals(path)) {
			String query = q.get("q") == null ? "" : q.get("q").toLowerCase(Locale.US);
			boolean prefix = query.endsWith("*");
			if (prefix) query = query.substring(0, query.length() - 1);
			JSONArray answer = new JSONArray();
			for (Object[] p : mPlaces) {
				String name = ((String) p[0]).toLowerCase(Locale.US);
				if (prefix ? name.startsWith(query) : name.equals(query)) {
					answer.put(new JSONObject().put("name", p[0]).put("subName", "").put("region", p[1]).put("lat", p[2]).put("lon", p[3]));
				}
			}
			return answer.toString();
		}
		if ("/weather".equals(path)) {
			double lat = Double.parseDouble(q.get("lat"));
			double lon = Double.parseDouble(q.get("lon"));
			Object[] best = null;
			double bestDistance = Double.MAX_VALUE;
			for (Object[] p : mPlaces) {
				double d = Math.pow((Double) p[2] - lat, 2) + Math.pow((Double) p[3] - lon, 2);
				if (d < bestDistance) {
					bestDistance = d;
					best = p;
				}
			}
			if (best == null) return null;
			JSONArray daily = new JSONArray();
			Calendar day = Calendar.getInstance();
			SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			for (int[] d : (int[][]) best[6]) {
				daily.put(new JSONObject().put("date", fmt.format(day.getTime())).put("code", d[0]).put("max", d[1]).put("min", d[2]));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return new JSONObject().put("city", best[0]).put("region", best[1]).put("code", best[4]).put("temp", best[5])
					.put("daily", daily).toString();
		}
		return null;
	}
}
