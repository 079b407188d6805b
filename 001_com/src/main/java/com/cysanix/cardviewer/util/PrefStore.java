/*
 * Keeps the viewer's settings in Android shared preferences, one private file per Channel. Each
 * read or write opens that channel's file afresh through prefs, so no state is held here. PrefKey
 * turns its constants into key strings. A value must be read back with the getter of the type put
 * stored it under.
 */
package com.cysanix.cardviewer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The card viewer's settings: one preference file per channel, keys from PrefKey.
 */
public class PrefStore {

	/**
	 * A key lives only in its channel's file, so the same key in HOME and FULL_CARD holds two
	 * separate values.
	 */
	public enum Channel {
		HOME("cardviewer_home"), FULL_CARD("cardviewer_full_card"), COMMOM("cardviewer_common");

		private final String fileName;

		Channel(String fileName) {
			this.fileName = fileName;
		}

		private SharedPreferences prefs(Context context) {
			return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		}

		public boolean getBoolean(Context context, String key) {
			return getBoolean(context, key, false);
		}

		public boolean getBoolean(Context context, String key, boolean defValue) {
			return prefs(context).getBoolean(key, defValue);
		}

		public boolean readBoolean(Context context, String key) {
			return getBoolean(context, key);
		}

		/**
		 * A missing key reads as 0 here, 0L in getLong and "" in getString.
		 */
		public int getInt(Context context, String key) {
			return prefs(context).getInt(key, 0);
		}

		public long getLong(Context context, String key) {
			return prefs(context).getLong(key, 0L);
		}

		public String getString(Context context, String key) {
			return prefs(context).getString(key, "");
		}

		/** Stores a Boolean, Integer, Long or String under its own type. */
		public void put(Context context, String key, Object value) {
			// The branch follows the value's runtime class, so putBoolean and putLong reach the
			// first and third branches after boxing; any other object, such as a Float, is stored
			// as its toString text and must be read with getString.
			SharedPreferences.Editor editor = prefs(context).edit();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else {
				editor.putString(key, value == null ? null : value.toString());
			}
			// apply updates the in-memory values at once and writes the file in the background.
			editor.apply();
		}

		public void putBoolean(Context context, String key, boolean value) {
			put(context, key, value);
		}

		public void putLong(Context context, String key, long value) {
			put(context, key, value);
		}
	}

	public enum PrefKey {
		HOME_CURRENT_HOME, HOME_CURRENT_HOME_NAME, HOME_CURRENT_HOME_COLOR, HOME_DEFAULT_HOME, HOME_IS_ADD_DEFAULT_DATA,
		FULL_CARD_ACTIVITY_EXIST, FULL_CARD_ID_FOR_WEBVIEW_LOCK_GUIDE, FULL_CARD_IS_SHOW_WEBVIEW_LOCK_GUIDE,
		COMMON_IS_SHOW_RECOVERY_SUCCESS, COMMON_IS_USE_CONTENTS_FILTER, COMMON_LAUNCH_WAY, COMMON_NOTICE_UPDATE_DATE;

		/**
		 * The key is the constant's name in lower case, so COMMON_LAUNCH_WAY gives
		 * "common_launch_way"; renaming a constant orphans the value stored under its old key.
		 */
		public String getKey() {
			return name().toLowerCase();
		}
	}
}
