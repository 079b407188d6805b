// Stand-in for the Flurry agent (an analytics service): sessions and events go to logcat only, when its log is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static volatile boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session start");
	}

	public static void onEndSession(Context context) {
		log("session end");
	}

	public static void logEvent(String eventId) {
		log("event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	private static void log(String msg) {
		if (logEnabled) {
			Log.d(TAG, msg);
		}
	}
}
