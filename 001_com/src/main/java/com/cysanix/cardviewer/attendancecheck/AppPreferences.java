package com.cysanix.cardviewer.attendancecheck;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The check-in events' own preferences (member id, auth value, device id, push key and each
 * event's check-in days), kept in the shared preferences file "attendance_check".
 */
public class AppPreferences {
	private static final String FILE_NAME = "attendance_check";
	private static AppPreferences sInstance;
	private SharedPreferences mPrefs;

	public static synchronized AppPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new AppPreferences();
		}
		return sInstance;
	}

	public void init(Context context) {
		if (mPrefs == null) {
			mPrefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	/** Values are written as they are put; save only makes sure the file is open. */
	public void save(Context context) {
		init(context);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}
}
