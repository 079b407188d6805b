package com.cysanix.card.webview.log;

import android.content.Context;
import android.util.Log;

/**
 * Log of the web card's screens, tagged with the app package.
 */
public class WebViewLogger {
	private static WebViewLogger sInstance;
	private String mPrefix = "";

	public static synchronized WebViewLogger getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewLogger();
		}
		return sInstance;
	}

	public void init(Context context) {
		mPrefix = context.getPackageName() + " ";
	}

	public void log(String tag, String message) {
		Log.d(tag, mPrefix + message);
	}
}
