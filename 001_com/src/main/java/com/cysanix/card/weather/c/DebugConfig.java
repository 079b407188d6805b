/*
 * Keeps the card's settings, searched places and the last weather of each place in one preferences
 * file, with weather under the key item_<index>, and refreshes them from the server.
 * requestWeather resolves the place on the calling thread and fetches on a new thread. It hands
 * the result back on the main looper, where the item is stored, today's forecasts of place 0 are
 * copied to WeatherDataStore and the listener is told. The JSON helpers come in mirror pairs, so
 * whatever store writes reads back through getWeatherItem.
 */
package com.cysanix.card.weather.c;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.cysanix.card.weather.WeatherCardContext;
import com.cysanix.card.weather.a.WeatherDataStore;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The weather engine of the weather card. Place 0 is the device's place (when the user agreed
 * to location use), places 1.. are the ones the user added by search. Weather comes from the
 * weather server (global setting weather_server_url) and is kept per place; each update is
 * announced with the broadcast com.cysanix.card.weather.action_19.
 */
public class DebugConfig {
	public static final String SETTING_SERVER_URL = "weather_server_url";
	public static final String ACTION_WEATHER_UPDATED = "com.cysanix.card.weather.action_19";
	/**
	 * 30 minutes in milliseconds (1,800,000); startUpdates fetches again once the kept update is
	 * older than this.
	 */
	private static final long STALE_MILLIS = 30 * 60 * 1000L;
	/**
	 * The one preferences file of settings, places and kept items; the static getTemperatureText
	 * reads it too, through prefs(context).
	 */
	private static final String PREF_NAME = "cv10_weather";

	public static class WeatherItem {
		public LocationInfo location;
		public CurrentWeather weather;
	}

	public interface WeatherListener {
		void onWeatherUpdated(WeatherItem item);
	}

	private final Context mContext;
	/**
	 * Background fetches post their results through this main-looper handler, so storing and
	 * listener calls run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private WeatherListener mListener;
	/**
	 * Only a flag read by isUpdating; startUpdates fetches at most once and schedules no repeats.
	 */
	private boolean mUpdating;

	public DebugConfig(WeatherCardContext cardContext) {
		mContext = cardContext.getContext();
		// the settings manager binds to the main thread; the requests read it there
		GlobalSettingManager.getInstance();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public int getSelectedIndex() {
		// Defaults to 0, the device's own place.
		return prefs(mContext).getInt("selected_index", 0);
	}

	public void setSelectedIndex(int index) {
		prefs(mContext).edit().putInt("selected_index", index).apply();
	}

	/** Celsius (true) or Fahrenheit. */
	public boolean isDegreeMode() {
		return prefs(mContext).getBoolean("degree_mode", true);
	}

	public boolean isUsePhotoImage() {
		return prefs(mContext).getBoolean("use_photo_image", false);
	}

	public boolean isAgreeLocation() {
		return prefs(mContext).getBoolean("agree_location", false);
	}

	public void saveSettings(boolean degreeMode, boolean usePhotoImage, boolean agreeLocation) {
		prefs(mContext).edit().putBoolean("degree_mode", degreeMode).putBoolean("use_photo_image", usePhotoImage)
				.putBoolean("agree_location", agreeLocation).apply();
	}

	/** The places added by search; place i + 1 of the card. */
	public ArrayList<LocationInfo> getLocations() {
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
		try {
			// Places are one JSON array under "locations"; if parsing fails part way, the entries
			// read before the error are still returned.
			JSONArray array = new JSONArray(prefs(mContext).getString("locations", "[]"));
			for (int i = 0; i < array.length(); i++) list.add(toLocation(array.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Adds a searched place (once) and returns its place index. */
	public int addLocation(LocationInfo location) {
		ArrayList<LocationInfo> list = getLocations();
		for (int i = 0; i < list.size(); i++) {
			// An exact coordinate match counts as the same place and returns its existing index
			// without writing anything.
			if (list.get(i).latitude == location.latitude && list.get(i).longitude == location.longitude) return i + 1;
		}
		try {
			JSONArray array = new JSONArray(prefs(mContext).getString("locations", "[]"));
			array.put(toJson(location));
			prefs(mContext).edit().putString("locations", array.toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new place is appended at the end, so its index is the old size plus one; for
		// example, with two stored places a new one becomes place 3.
		return list.size() + 1;
	}

	/** The kept weather of the selected place, or null. */
	public WeatherItem getWeatherItem() {
		return getWeatherItem(getSelectedIndex());
	}

	public WeatherItem getWeatherItem(int index) {
		String json = prefs(mContext).getString("item_" + index, null);
		if (json == null) return null;
		try {
			JSONObject o = new JSONObject(json);
			WeatherItem item = new WeatherItem();
			item.location = toLocation(o.getJSONObject("location"));
			// store leaves out weather when it has none, so item.weather can be null even for a
			// stored item.
			item.weather = o.has("weather") ? toWeather(o.getJSONObject("weather")) : null;
			return item;
		} catch (Exception e) {
			// A malformed entry reads as no entry.
			return null;
		}
	}

	/** True once after the device's place key changes (the device place must be looked up again). */
	public boolean isLocationChanged(String key) {
		String old = prefs(mContext).getString("location_key", null);
		if (key.equals(old)) return false;
		// A new key drops the kept device-place item so place 0 is fetched again; the very first
		// call only records the key and returns false, and a later call with another zone returns
		// true.
		prefs(mContext).edit().putString("location_key", key).remove("item_0").apply();
		return old != null;
	}

	public void setListener(WeatherListener listener) {
		mListener = listener;
	}

	/** Updates the selected place now when its weather is missing or older than 30 minutes. */
	public void startUpdates() {
		mUpdating = true;
		WeatherItem item = getWeatherItem();
		// A missing item, missing weather or an updateTime older than STALE_MILLIS triggers one
		// fetch; a never-updated place has updateTime 0 and so always counts as stale.
		if (item == null || item.weather == null || System.currentTimeMillis() - item.location.updateTime > STALE_MILLIS) {
			requestWeather(getSelectedIndex(), null);
		}
	}

	public void stopUpdates() {
		mUpdating = false;
	}

	public boolean isUpdating() {
		return mUpdating;
	}

	/** Fetches the weather of a place in the background; listener (or the set one) hears the result. */
	public void requestWeather(final int index, final WeatherListener listener) {
		// The server URL and the place are read before the thread starts, so preferences and the
		// location service are touched on the caller's thread.
		final String server = GlobalSettingManager.getInstance().getValue(SETTING_SERVER_URL);
		final LocationInfo place = index == 0 ? devicePlace() : placeAt(index);
		new Thread(new Runnable() {
			public void run() {
				final WeatherItem item = new WeatherItem();
				// A one-element array lets the worker set a flag that the posted Runnable reads.
				final boolean[] failed = new boolean[1];
				item.location = place != null ? place : new LocationInfo();
				// With no place or no server URL nothing is fetched and failed stays false, so an
				// item with an empty place and no weather is still stored and announced.
				if (place != null && server != null) {
					try {
						JSONObject answer = new JSONObject(get(server + "/weather?lat=" + place.latitude + "&lon=" + place.longitude));
						// Names from the answer fill only a place that has none yet, such as the
						// device place; searched places keep their own names.
						if (place.cityName == null) {
							place.cityName = answer.optString("city", null);
							place.regionName = answer.optString("region", null);
						}
						item.weather = toWeather(answer);
						// updateTime is set on the same object held by item.location, so store
						// persists it and startUpdates measures staleness from it.
						place.updateTime = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
						failed[0] = true;
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						// After a failed fetch the kept item stays as it was and no broadcast goes
						// out, but the listener still hears an item without weather.
						if (!failed[0]) {
							store(index, item);
							// Only place 0 feeds WeatherDataStore's daily forecasts.
							if (index == 0 && item.weather != null) WeatherDataStore.getInstance(mContext).save(item.weather.dailyForecasts);
							// setPackage limits the broadcast to this app's own receivers.
							mContext.sendBroadcast(new Intent(ACTION_WEATHER_UPDATED).setPackage(mContext.getPackageName()));
						}
						// A listener passed to this call takes precedence over the one set with
						// setListener.
						WeatherListener l = listener != null ? listener : mListener;
						if (l != null) l.onWeatherUpdated(item);
					}
				});
			}
		}).start();
	}

	private LocationInfo placeAt(int index) {
		ArrayList<LocationInfo> list = getLocations();
		// Index 1 maps to list element 0; an index past the end gives null, which requestWeather
		// treats as no place.
		return index - 1 < list.size() ? list.get(index - 1) : null;
	}

	/** The device's last known place, when the user agreed to location use. */
	private LocationInfo devicePlace() {
		if (!isAgreeLocation()) return null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Among the last fixes of the enabled providers, the one with the newest time
				// wins.
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
			if (best == null) return null;
			LocationInfo place = new LocationInfo();
			place.latitude = best.getLatitude();
			place.longitude = best.getLongitude();
			return place;
		} catch (SecurityException e) {
			return null;
		}
	}

	private void store(int index, WeatherItem item) {
		try {
			JSONObject o = new JSONObject().put("location", toJson(item.location));
			// Weather is left out when null, which matches the has("weather") check in
			// getWeatherItem.
			if (item.weather != null) o.put("weather", toJson(item.weather));
			prefs(mContext).edit().putString("item_" + index, o.toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The body of a GET of the weather server (10 s to connect, 15 s to read). */
	public static String get(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs even when getInputStream throws, for example on an error status.
			conn.disconnect();
		}
	}

	static LocationInfo toLocation(JSONObject o) {
		LocationInfo l = new LocationInfo();
		l.name = o.optString("name", null);
		l.subName = o.optString("subName", null);
		l.region = o.optString("region", null);
		// Entries without cityName or regionName fall back to the search name and region.
		l.cityName = o.optString("cityName", l.name);
		l.regionName = o.optString("regionName", l.region);
		// Missing coordinates read as 0.
		l.latitude = o.optDouble("lat", 0);
		l.longitude = o.optDouble("lon", 0);
		l.updateTime = o.optLong("updateTime", 0);
		return l;
	}

	static JSONObject toJson(LocationInfo l) throws Exception {
		return new JSONObject().put("name", l.name).put("subName", l.subName).put("region", l.region)
				.put("cityName", l.cityName).put("regionName", l.regionName).put("lat", l.latitude).put("lon", l.longitude)
				.put("updateTime", l.updateTime);
	}

	static CurrentWeather toWeather(JSONObject o) throws Exception {
		CurrentWeather w = new CurrentWeather();
		w.weatherCode = o.getInt("code");
		// code is required and throws when missing; temp is optional, and Integer.MIN_VALUE marks
		// it as unknown.
		w.temperature = o.has("temp") ? o.getInt("temp") : Integer.MIN_VALUE;
		JSONArray daily = o.optJSONArray("daily");
		if (daily != null) {
			w.dailyForecasts = new CurrentWeather.DailyForecast[daily.length()];
			for (int i = 0; i < daily.length(); i++) {
				JSONObject d = daily.getJSONObject(i);
				CurrentWeather.DailyForecast f = new CurrentWeather.DailyForecast();
				// Every daily entry needs all four fields, and one incomplete entry fails the
				// whole parse.
				f.date = d.getString("date");
				f.weatherCode = d.getInt("code");
				f.maxTemp = d.getInt("max");
				f.minTemp = d.getInt("min");
				w.dailyForecasts[i] = f;
			}
		}
		return w;
	}

	static JSONObject toJson(CurrentWeather w) throws Exception {
		JSONObject o = new JSONObject().put("code", w.weatherCode);
		// An unknown temperature is omitted rather than written, so toWeather reads it back as
		// Integer.MIN_VALUE.
		if (w.temperature != Integer.MIN_VALUE) o.put("temp", w.temperature);
		if (w.dailyForecasts != null) {
			JSONArray daily = new JSONArray();
			for (CurrentWeather.DailyForecast f : w.dailyForecasts) {
				daily.put(new JSONObject().put("date", f.date).put("code", f.weatherCode).put("max", f.maxTemp).put("min", f.minTemp));
			}
			o.put("daily", daily);
		}
		return o;
	}

	/** "21°" in Celsius, or the Fahrenheit value when the user chose it; "-" when unknown. */
	public static String getTemperatureText(Context context, int celsius) {
		if (celsius == Integer.MIN_VALUE) return "-";
		boolean degree = prefs(context).getBoolean("degree_mode", true);
		// Fahrenheit is celsius × 9 / 5 + 32, rounded: 21 gives 69.8, shown as "70°"; Celsius is
		// shown unchanged.
		return (degree ? celsius : Math.round(celsius * 9 / 5f + 32)) + "°";
	}

	public static String getWeatherText(int weatherCode) {
		switch (weatherCode) {
			case 1: return "Clear";
			case 2: return "Partly cloudy";
			case 3: return "Cloudy";
			case 4: return "Rain";
			case 5: return "Snow";
			case 6: return "Thunderstorm";
			case 7: return "Fog";
			// Codes outside 1–7 have no text, the same range WeatherIconResolver has icons for.
			default: return "";
		}
	}
}
