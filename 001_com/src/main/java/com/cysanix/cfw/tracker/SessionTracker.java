package com.cysanix.cfw.tracker;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Opens and closes the analytics session of a screen of the card framework's apps (Flurry): a
 * session runs while one of their activities is started.
 */
public class SessionTracker {
	/** The analytics key the card apps report under. */
	protected static final String SESSION_KEY = "cardviewer";

	public static void onStartSession(Context context) {
		FlurryAgent.onStartSession(context, SESSION_KEY);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
