/*
 * Builds one weather request from a command's relative day and place and sends it on a shared
 * Volley queue. The parsed answer goes to a listener. The count set on the data beforehand tells
 * the view which kind of answer to expect.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.WeatherResultData;
import com.skt.prod.voice.ui.network.NetworkService;
import com.skt.prod.voice.ui.network.WeatherDataResponse;

/**
 * Asks the weather server about the place and day of a weather command: the current weather for
 * today, one day's forecast for another day, the week for a weekly question. Count 1 is today, 4
 * another day, 7 the week.
 */
public class WeatherHelper {
	/**
	 * Created once from the application context and shared by every request.
	 */
	private static RequestQueue sQueue;

	public interface Listener {
		void onReceive(WeatherResultData weatherResultData);
	}

	public static void requestWeather(Context context, ResultNLU resultNLU, final Listener listener) {
		final WeatherResultData data = new WeatherResultData();
		int day = DateHelper.dayOffset(resultNLU);
		String path;
		// A weekly word wins over any day word. Otherwise only today (offset 0) takes the
		// current-weather path.
		if (resultNLU.isEntityCheck(Constants.ENTITY_TIME_WEEKLY)) {
			data.setCount(7);
			path = NetworkService.WEATHER_WEEK_URL;
		} else if (day == 0) {
			data.setCount(1);
			path = NetworkService.WEATHER_CURRENT_URL;
		} else {
			data.setCount(4);
			path = NetworkService.WEATHER_TIME_URL;
		}

		// The offset and the raw action go in as query parameters. Tomorrow's forecast, for
		// example, uses the time path with day=1.
		Uri.Builder uri = Uri.parse(NetworkService.getWeatherUrl(context) + path).buildUpon()
				.appendQueryParameter("day", String.valueOf(day))
				.appendQueryParameter("action", resultNLU.getAction());
		String place = ActionRunner.findText(resultNLU, Constants.ENTITY_ADDRESS_CITY, Constants.ENTITY_ADDRESS_COUNTY,
				Constants.ENTITY_ADDRESS_PROVINCE, Constants.ENTITY_ADDRESS_POI);
		// Without a spoken place, no location parameter is sent.
		if (!TextUtils.isEmpty(place)) uri.appendQueryParameter("location", place);

		// The lock keeps two first calls from each building a queue.
		synchronized (WeatherHelper.class) {
			if (sQueue == null) sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Volley delivers both callbacks on the main thread. The listener gets null for a
		// transport error and for a body that parses to nothing, so it must handle null.
		StringRequest request = new StringRequest(Request.Method.GET, uri.build().toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String body) {
				WeatherDataResponse response = null;
				try {
					response = new Gson().fromJson(body, WeatherDataResponse.class);
				} catch (RuntimeException e) {
					// an unreadable answer is an empty one
				}
				if (response == null) {
					listener.onReceive(null);
					return;
				}
				// A negative code still delivers the response, with the server's message set as
				// the error.
				if (response.code < 0) data.setError(response.msg);
				data.setWeatherDataResponse(response);
				listener.onReceive(data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onReceive(null);
			}
		});
		// Caching is off, so each question reaches the server.
		request.setShouldCache(false);
		sQueue.add(request);
	}
}
