package com.cysanix.card.call.util;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the call card, written to the log.
 */
public class CallEventLogger {
	private static final String TAG = "CallCardEvent";

	public enum CallEventKey {
		ADD_FAVORITE, CHANGE_CHARACTER, CHANGE_CHARACTER_MYSELF, CLICK_LOGO, CLICK_PROFILE, CLICK_PROFILE_MYSELF,
		CLICK_TOGGLE, DELETE_FAVORITE, EXECUTE_APP, EXECUTE_GUIDE, MODE, NUMBER_OF_FAVORITE_CONTACT, SEND_CALL, SEND_SMS
	}

	public static void logEvent(Context context, CallEventKey key) {
		Log.d(TAG, key.name());
	}

	/** planetMode tells the mode the event happened in (or the new mode for MODE). */
	public static void logEvent(Context context, CallEventKey key, boolean planetMode) {
		Log.d(TAG, key.name() + " " + (planetMode ? "planet" : "grid"));
	}

	public static void logCount(Context context, CallEventKey key, int count) {
		Log.d(TAG, key.name() + " " + count);
	}

	public static void logFlag(Context context, CallEventKey key, boolean flag) {
		Log.d(TAG, key.name() + " " + flag);
	}
}
