/*
 * Sends the query to the server's /search endpoint, URL-encoded with the given encoding, and turns
 * the JSON array answer into places. Each place's shown city and region names start out equal to
 * its search names.
 */
package com.cysanix.card.weather.data;

import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.card.weather.c.LocationInfo;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.json.JSONArray;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Place search of the weather server (global setting weather_server_url): a trailing '*' asks
 * for names that start with the query.
 */
public class LocationApi {
	public static List<LocationInfo> search(String query, String encoding) throws IOException {
		String server = GlobalSettingManager.getInstance().getValue(DebugConfig.SETTING_SERVER_URL);
		// Without a server URL the search fails as an I/O error, so callers handle it like a
		// network failure.
		if (server == null) throw new IOException("no weather server set");
		try {
			JSONArray array = new JSONArray(DebugConfig.get(server + "/search?q=" + URLEncoder.encode(query, encoding)));
			List<LocationInfo> result = new ArrayList<LocationInfo>();
			for (int i = 0; i < array.length(); i++) {
				org.json.JSONObject o = array.getJSONObject(i);
				LocationInfo l = new LocationInfo();
				l.name = o.getString("name");
				l.subName = o.optString("subName", "");
				// A missing subName or region becomes "" rather than null.
				l.region = o.optString("region", "");
				l.cityName = l.name;
				l.regionName = l.region;
				l.latitude = o.getDouble("lat");
				l.longitude = o.getDouble("lon");
				result.add(l);
			}
			return result;
		} catch (org.json.JSONException e) {
			// JSON errors, including an entry missing name, lat or lon, are rethrown as
			// IOException, so callers see a single exception type.
			throw new IOException(e.toString());
		}
	}
}
