package com.cysanix.card.call.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the call card in its preferences: the contact slots (0 own profile, then
 * favourites, then recent contacts), the favourite count, the photo of each number, the
 * grid/planet mode and whether the first load from the phone's data is done.
 */
public class CallCardConfig {
	private static final String PREF_NAME = "cv10_call_card";
	private static CallCardConfig sInstance;
	private SharedPreferences mPrefs;

	public static synchronized CallCardConfig getInstance() {
		if (sInstance == null) {
			sInstance = new CallCardConfig();
		}
		return sInstance;
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private SharedPreferences prefs() {
		if (mPrefs == null) {
			init(com.cysanix.cfw.internal.CFWApplication.getContext());
		}
		return mPrefs;
	}

	/** -1 until set. */
	public int getFavoriteCount() {
		return prefs().getInt("favorite_count", -1);
	}

	public void setFavoriteCount(int count) {
		prefs().edit().putInt("favorite_count", count).apply();
	}

	public boolean isLoaded() {
		return prefs().getBoolean("loaded", false);
	}

	public void setLoaded(boolean loaded) {
		prefs().edit().putBoolean("loaded", loaded).apply();
	}

	/** The slots can be shown: the first load is done. */
	public boolean isDataReady() {
		return isLoaded();
	}

	/** The first load is done. */
	public boolean isInitialized() {
		return isLoaded();
	}

	public boolean isPlanetMode() {
		return prefs().getBoolean("planet_mode", false);
	}

	public void setPlanetMode(boolean planetMode) {
		prefs().edit().putBoolean("planet_mode", planetMode).apply();
	}

	public String getNameAt(int index) {
		return prefs().getString("name_" + index, null);
	}

	public void setNameAt(int index, String name) {
		prefs().edit().putString("name_" + index, name).apply();
	}

	public String getNumberAt(int index) {
		return prefs().getString("number_" + index, null);
	}

	public void setNumberAt(int index, String number) {
		prefs().edit().putString("number_" + index, number).apply();
	}

	public String getPhotoUriAt(int index) {
		return prefs().getString("photo_" + index, null);
	}

	public void setPhotoUriAt(int index, String photo) {
		prefs().edit().putString("photo_" + index, photo).apply();
	}

	public long getTimeAt(int index) {
		return prefs().getLong("time_" + index, 0);
	}

	public void setTimeAt(int index, long time) {
		prefs().edit().putLong("time_" + index, time).apply();
	}

	public int getTypeAt(int index) {
		return prefs().getInt("type_" + index, -1);
	}

	public void setTypeAt(int index, int type) {
		prefs().edit().putInt("type_" + index, type).apply();
	}

	/** Keeps the character image chosen for a number. */
	public void saveCharacter(String number, int character) {
		if (number != null) prefs().edit().putInt("character_for_" + number, character).apply();
	}

	/** The photo kept for a number, or null. */
	public String getPhotoUriFor(String number) {
		return number == null ? null : prefs().getString("photo_for_" + number, null);
	}

	/** A Uri or its text; null removes it. */
	public void setPhotoUriFor(String number, Object photoUri) {
		if (number == null) return;
		if (photoUri == null) {
			prefs().edit().remove("photo_for_" + number).apply();
		} else {
			prefs().edit().putString("photo_for_" + number, photoUri.toString()).apply();
		}
	}
}
