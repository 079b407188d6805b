/*
 * Keeps the fortune card's birth profile and settings in one private preferences file, reached
 * through one lazily created shared instance. Every getter falls back to a default when its key is
 * absent, so reads of unset fields never return null. Setters write through apply, so the disk
 * write happens later but later reads see the new value at once.
 */
package com.cysanix.card.fortuneint.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fortune card's stored birth profile (date yyyyMMdd, time hhmm, lunar and leap-month flags,
 * gender), the update hour and the dream keyword shown last.
 */
public class FortuneProfileStore {
	private static final String PREF_NAME = "cv10_fortune_profile";
	private static FortuneProfileStore sInstance;
	private SharedPreferences mPrefs;

	public static synchronized FortuneProfileStore getInstance() {
		if (sInstance == null) {
			sInstance = new FortuneProfileStore();
		}
		return sInstance;
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * If init was never called, the preferences open on the framework's application context, so
	 * calls work before any explicit setup.
	 */
	private SharedPreferences prefs() {
		if (mPrefs == null) init(com.cysanix.cfw.internal.CFWApplication.getContext());
		return mPrefs;
	}

	private String get(String key, String def) {
		return prefs().getString(key, def);
	}

	private void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/** No profile has been saved yet. */
	public boolean isFirst() {
		// Defaults to true, so a fresh install reports no profile until setFirst(false) is
		// written.
		return prefs().getBoolean("first", true);
	}

	public void setFirst(boolean first) {
		prefs().edit().putBoolean("first", first).apply();
	}

	public boolean hasProfile() {
		return !isFirst();
	}

	public String getBirthDay() {
		// An unset birth date reads as 19800101 and the time as 0000, so queries still carry a
		// full profile.
		return get("birth_day", "19800101");
	}

	public String getBirthDate() {
		return getBirthDay();
	}

	public void setBirthDay(String birthDay) {
		put("birth_day", birthDay);
	}

	public String getBirthTime() {
		return get("birth_time", "0000");
	}

	public void setBirthTime(String birthTime) {
		put("birth_time", birthTime);
	}

	/** "0" solar, "1" lunar. */
	public String getLunar() {
		return get("lunar", "0");
	}

	public String getLunarFlag() {
		return getLunar();
	}

	public void setLunar(String lunar) {
		put("lunar", lunar);
	}

	/** "1" for a leap month. */
	public String getYoundal() {
		return get("youndal", "0");
	}

	public void setYoundal(String youndal) {
		put("youndal", youndal);
	}

	/** "1" woman, "0" man. */
	public String getGender() {
		return get("gender", "0");
	}

	public void setGender(String gender) {
		put("gender", gender);
	}

	public int getUpdateHour() {
		// An unset hour and an unset keyword index both read as 0.
		return prefs().getInt("update_hour", 0);
	}

	public void setUpdateHour(int hour) {
		prefs().edit().putInt("update_hour", hour).apply();
	}

	public int getDreamKeywordIndex() {
		return prefs().getInt("dream_keyword_index", 0);
	}

	public void setDreamKeywordIndex(int index) {
		prefs().edit().putInt("dream_keyword_index", index).apply();
	}
}
