/*
 * A process-wide singleton over one preferences file. init must run before use; until then get
 * returns "" and put is dropped.
 */
package com.cysanix.card.webview.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The web card's last title and address, kept in its preferences.
 */
public class WebViewSessionCache {
	private static final String PREF_NAME = "cv10_web_session";
	private static WebViewSessionCache sInstance;
	private SharedPreferences mPrefs;

	public static synchronized WebViewSessionCache getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewSessionCache();
		}
		return sInstance;
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** "" when nothing is stored. */
	public String get(String key) {
		// A stored empty string and a missing key both read as "".
		return mPrefs == null ? "" : mPrefs.getString(key, "");
	}

	public void put(String key, String value) {
		if (mPrefs != null) mPrefs.edit().putString(key, value).apply();
	}
}
