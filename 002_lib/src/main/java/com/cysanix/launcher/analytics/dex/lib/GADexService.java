/*
 * Sends usage data to Google Analytics. `initialize` builds a Tracker for a tracking id, and the
 * sendTracker methods send app views and events through it. Activity start and stop reports and
 * `get` use the shared EasyTracker for the given context instead. `initialize` must run before any
 * sendTracker call, because those calls use the tracker field it sets. Each report is also logged
 * at debug level.
 */
package com.cysanix.launcher.analytics.dex.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class GADexService {

	private final static String TAG = GADexService.class.getSimpleName();

	/**
	 * Set only by `initialize` and read by every sendTracker method.
	 */
	private Tracker mTracker;
	private GoogleAnalytics mGoogleAnalytics;

	public void initialize(Context context, String trackingId) {
		mGoogleAnalytics = GoogleAnalytics.getInstance(context);
		mTracker = mGoogleAnalytics.getTracker(trackingId);
	}

	public String get(Context context, String key) {
		return EasyTracker.getInstance(context).get(key);
	}

	public void reportActivityStart(Activity activity) {
		EasyTracker.getInstance(activity).activityStart(activity);

		Log.d(TAG, "reportActivityStart (activity : " + activity.getClass().getSimpleName()
				+ ")");
	}

	public void reportActivityStop(Activity activity) {
		EasyTracker.getInstance(activity).activityStop(activity);

		Log.d(TAG, "reportActivityStop (activity : " + activity.getClass().getSimpleName()
				+ ")");
	}

	/**
	 * The pair is set on the tracker itself, so it is kept and also sent with later hits, not only
	 * this app view.
	 */
	public void sendTrackerAppView(String key, String value) {
		mTracker.set(key, value);
		mTracker.send(MapBuilder.createAppView().build());

		Log.d(TAG, "sendTrackerAppView (key : " + key + ", value : " + value + ")");
	}

	/**
	 * These params go only into this hit's map, not onto the tracker.
	 */
	public void sendTrackerAppView(Map<String, String> params) {
		mTracker.send(MapBuilder.createAppView().setAll(params).build());

		Log.d(TAG, "sendTrackerAppView params");
	}

	/**
	 * The value is a boxed Long, so callers may pass null.
	 */
	public void sendTrackerEvent(String category, String action, String label, Long value) {
		mTracker.send(MapBuilder.createEvent(category, action, label, value).build());

		Log.d(TAG, "sendTrackerEvent category : " + category + ", action : "
				+ action + ", label : " + label + ", value : " + value);
	}

}
