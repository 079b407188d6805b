/*
 * Keeps the auth token in memory and mirrors it to a private preferences file. init must run
 * first: it opens the preferences and loads any saved token. Before init, prefs is null, so
 * setAuthToken and deleteAuthToken change only the in-memory value and nothing is saved.
 */
package com.skt.prod.voice.ui.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The auth token issued after consent, kept in the preferences so later launches skip the
 * server.
 */
public class TokenStore {
	private static final String PREF_NAME = "voice_session";
	private static final String KEY_TOKEN = "auth_token";

	private static TokenStore sInstance;
	private SharedPreferences prefs;
	private String token;

	public static synchronized TokenStore getInstance() {
		if (sInstance == null) sInstance = new TokenStore();
		return sInstance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		token = prefs.getString(KEY_TOKEN, null);
	}

	public String getAuthToken() {
		return token;
	}

	public void setAuthToken(String token) {
		this.token = token;
		// apply() writes to disk in the background, while the in-memory field is updated at once.
		if (prefs != null) prefs.edit().putString(KEY_TOKEN, token).apply();
	}

	/**
	 * Only checks that a token is present and non-empty; its contents are not checked.
	 */
	public boolean hasValidToken() {
		return !TextUtils.isEmpty(token);
	}

	public void deleteAuthToken() {
		token = null;
		if (prefs != null) prefs.edit().remove(KEY_TOKEN).apply();
	}
}
