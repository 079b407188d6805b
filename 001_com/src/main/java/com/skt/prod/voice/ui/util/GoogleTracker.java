/*
 * Sends screen views to Google Analytics through a single tracker made from the application
 * context. The constants are page paths and suffixes. Callers pass a page string to
 * googleTrackerPage, which logs it and sends it as the screen name of an app-view hit. One
 * instance lives for the whole process.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Page-view tracking of the voice screens through the app's Google Analytics tracker: each page
 * (a path with the command as its query) is sent as an app view.
 */
public class GoogleTracker {
	private static final String TAG = "GoogleTracker";

	public static final String VOICE_USER_VISIT = "/voice";
	public static final String VOICE_PATH_ICON = "/voice/path/icon";
	public static final String VOICE_PATH_GESTURE = "/voice/path/gesture";
	public static final String VOICE_PATH_HOMEKEY = "/voice/path/homekey";
	public static final String VOICE_PATH_ICON_NEW = "/voice/path/icon/new";
	public static final String VOICE_PATH_GESTURE_NEW = "/voice/path/gesture/new";
	public static final String VOICE_PATH_HOMEKEY_NEW = "/voice/path/homekey/new";
	public static final String VOICE_PATH_SETTINGS_NEW = "/voice/path/settings/new";
	public static final String VOICE_PATH_OUT = "/voice/path/out";
	public static final String VOICE_NEW_USER = "/voice/newuser";
	public static final String VOICE_NEW_USER_OK = "/voice/newuser/ok";
	public static final String VOICE_NEW_USER_CANCEL = "/voice/newuser/cancel";
	/**
	 * These three hold the same strings as the CallType tags "type1" to "type3".
	 */
	public static final String VOICE_NEW_USER_TYPE1 = "type1";
	public static final String VOICE_NEW_USER_TYPE2 = "type2";
	public static final String VOICE_NEW_USER_TYPE3 = "type3";
	public static final String VOICE_LAUNCH_APP = "/voice/app";
	public static final String VOICE_WEATHER = "/voice/weather";
	public static final String VOICE_CLOCK = "/voice/clock";
	public static final String VOICE_HOLIDAY = "/voice/holiday";
	public static final String VOICE_CONNECT_CALL = "/voice/call";
	public static final String VOICE_SEND_SMS = "/voice/sms";
	public static final String VOICE_READ_SMS = "/voice/sms/read";
	/**
	 * Unlike the other paths, this one ends in a slash.
	 */
	public static final String VOICE_CTRL_DEVICE = "/voice/device/";
	public static final String VOICE_NAVI = "/voice/navi";
	public static final String VOICE_ALARM = "/voice/alarm";
	public static final String VOICE_TIMER = "/voice/timer";
	/**
	 * These suffixes have no "/voice" prefix of their own.
	 */
	public static final String VOICE_NBEST = "/nbest";
	public static final String VOICE_CLICK = "/click";
	public static final String VOICE_RETRY = "/retry";
	public static final String VOICE_RETRY_CMD = "/retrycmd";
	public static final String VOICE_FAIL = "/fail";
	/**
	 * Joined after a path, it gives for example "/voice/weather?CMD=" followed by the command
	 * text.
	 */
	public static final String VOICE_COMMON_PARAM = "?CMD=";

	private static GoogleTracker sInstance;
	private final Tracker tracker;

	private GoogleTracker(Context context) {
		tracker = EasyTracker.getInstance(context);
	}

	public static synchronized GoogleTracker getInstance(Context context) {
		// The application context is kept instead of the caller's, so no activity is held for the
		// life of the process. Only the first caller's context is used, and synchronized stops two
		// threads from each creating a tracker.
		if (sInstance == null) sInstance = new GoogleTracker(context.getApplicationContext());
		return sInstance;
	}

	public void googleTrackerPage(Context context, String page) {
		Logger2.d(TAG, "page : " + page);
		// "&cd" is the screen name field of a hit
		tracker.send(MapBuilder.createAppView().set("&cd", page).build());
	}
}
