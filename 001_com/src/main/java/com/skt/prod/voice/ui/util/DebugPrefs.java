package com.skt.prod.voice.ui.util;

import android.content.Context;

/**
 * Debug switches kept in the "voice_debug" preferences (voice_log_on_off, voice_weather_server).
 */
public class DebugPrefs {
	public static final String PREF_NAME = "voice_debug";

	public static boolean getDebugSharedData(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
