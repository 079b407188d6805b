/*
 * Sends analytics events through EasyTracker. The shorter overloads pass null for the label and
 * value and use CATEGORY_LAUNCHER as the category, then reach the five-argument method that does
 * the sending.
 */
package com.cysanix.launcher.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class EventTracker {
	
	public static final String CATEGORY_LAUNCHER = "LauncherPlanet";
	
	public static void sendEvent(Context context, String action) {
		sendEvent(context, action, null);
	}
	
	public static void sendEvent(Context context, String action, String label) {
		sendEvent(context, action, label, null);
	}
	
	public static void sendEvent(Context context, String action, String label, Long value) {
		// send event
		sendEvent(context, CATEGORY_LAUNCHER, action, label, value);
	}
	
	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		// A RuntimeException from building or sending the event is printed and swallowed here, so
		// a tracking failure never reaches the caller.
		try {
			EasyTracker.getInstance(context).send(MapBuilder
		      .createEvent(category,
                         action, 
		                     label, 
		                     value)
		      .build()
			);			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
