/*
 * Supplies base addresses and endpoint paths for the auth and weather servers; callers join a base
 * with one of the path constants. The auth base comes from the voice.server.url system property,
 * or else from the target server enum. The weather base comes from the voice.weather.url property
 * or a default, and a debug preference replaces either with the dev weather address.
 */
package com.skt.prod.voice.ui.network;

import android.content.Context;

import com.skt.prod.voice.ui.util.DebugPrefs;
import com.skt.prod.voice.ui.util.Logger2;

final public class NetworkService {
	private final static String TAG = NetworkService.class.getSimpleName();

	/**
	 * Private and never reassigned in this class, so the fallback auth base is always the PRD
	 * address.
	 */
	private static SERVER mTargetServer = SERVER.PRD;

	/**
	 * The setting voice.server.url (a system property) points the auth server elsewhere, e.g. at
	 * a server on this machine.
	 */
	public static String getBaseUrl() {
		return System.getProperty("voice.server.url", mTargetServer.url);
	}

	public final static String BASE_WEATHER_URL = "https://smartvoice.service.example";
	public final static String BASE_DEV_WEATHER_URL = "https://smartvoice-dev.service.example";

	public static String getWeatherUrl(Context context) {
		String url = System.getProperty("voice.weather.url", BASE_WEATHER_URL);
		// The debug flag takes priority over the system property: when it is set, the dev address
		// is returned even if voice.weather.url was given.
		if(DebugPrefs.getDebugSharedData(context, "voice_weather_server")){
			url = BASE_DEV_WEATHER_URL;
		}
		// Logs the chosen address at error level on every call.
		Logger2.e(context, TAG, url);
		return url;
	}

	public final static String CREATE_AUTH_URL = "/AuthServer/createAuth";
	public final static String REMOVE_AUTH_URL = "/AuthServer/removeAuth";
	public final static String AUTH_URL = "/AuthServer/authInfo";
	public final static String AGREE_URL_GPS = "/AuthServer/location";
	public final static String AGREE_URL_SERVICE = "/AuthServer/policy";

	public final static String WEATHER_TIME_URL = "/voice/weather/time";
	public final static String WEATHER_CURRENT_URL = "/voice/weather/current";
	public final static String WEATHER_WEEK_URL = "/voice/weather/week";

	public static SERVER getTargetServer() {
		return mTargetServer;
	}

	public enum SERVER{
		DTG("https://voice-dev.service.example"),
		PRD("https://voice.service.example")
		;

		String url;

		SERVER(String url){
			this.url = url;
		}
	}
}
