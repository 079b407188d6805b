/*
 * Wraps Flurry analytics event logging behind static helpers. Each logEvent overload funnels into
 * the four-argument version, which writes a debug log, optionally requires Wi-Fi, and then sends
 * the event with or without parameters. The lifecycle hooks init, onActivityStartImpl and
 * onActivityStopImpl have empty bodies, so they send nothing to Flurry.
 */
package com.cysanix.cfw.old.lib.flurry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public abstract class CardEventTracker {
	protected static final boolean DEBUG 			= true;
	/**
	 * With this false, logEvent treats the device as connected and never queries Wi-Fi state.
	 */
	protected static final boolean CHECK_WIFI		= false;

	public static final boolean ENABLED 			= true;
	private static final String TAG 				= "CardEventTracker";
	public static final String FLURRY_SESSION_ID	= "YOUR_FLURRY_API_KEY";

	public static void setLogEnabled(boolean p_logEnable) {
		FlurryAgent.setLogEnabled(p_logEnable);
	}

	public static void init(Context p_context) {

	}

	public static void onActivityStartImpl(Context p_context) {

	}

	public static void onActivityStopImpl(Context p_context) {

	}

	public static void logEvent(Context p_context, String p_eventName) {
		logEvent(p_context, p_eventName, null, false);
	}
	
	public static void logEvent(Context p_context, String p_eventName, Map<String, String> p_params) {
		logEvent(p_context, p_eventName, p_params, false);
	}

	/**
	 * ENABLED is a true constant and CHECK_WIFI a false one, so as set every call reaches
	 * FlurryAgent.logEvent.
	 */
	public static void logEvent(Context p_context, String p_eventName, Map<String, String> p_params, boolean p_wasTimedEvent) {
		
		if (ENABLED == false) {
			return;
		}
		
		if (DEBUG) {
			Log.d(TAG, "logEvent(" + p_eventName + ") called. params:" + p_params);
		}
		
		boolean connected = false;
		
		if (CHECK_WIFI == true)
		{
            connected = isWifiConnected(p_context);
		}
		else
		{
			connected = true;
		}
		
		if (connected == true)
		{
			// A null or empty map sends the event name alone, so callers may pass either for no
			// parameters.
			if (p_params != null && p_params.isEmpty() == false) 
			{
				FlurryAgent.logEvent(p_eventName, p_params);
			}
			else
			{
				FlurryAgent.logEvent(p_eventName);
			}
		}
	}

	private static boolean isConnectedWifiNetwork(Context p_context) {
		NetworkInfo info;
		boolean _isWifiConnected = false;
	
		try {
			// Only the Wi-Fi interface counts; it must be both available and connected. A
			// SecurityException from the connectivity query is printed and reported as not
			// connected.
			info = ((ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null) {
				if (info.isAvailable() && info.isConnected())
				{
					_isWifiConnected = true;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return _isWifiConnected;
	}

	private static boolean isWifiConnected(Context p_context) {
		return isConnectedWifiNetwork(p_context);
	}
}
