package com.cysanix.card.huffpostcard.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage events of the news card, written to the log.
 */
public class AnalyticsHelper {
	private static final String TAG = "NewsCardEvent";

	public static void sendEvent(Context context, String event) {
		Log.d(TAG, event);
	}

	public static void trackEvent(Activity activity, String event) {
		Log.d(TAG, activity.getClass().getSimpleName() + " " + event);
	}
}
