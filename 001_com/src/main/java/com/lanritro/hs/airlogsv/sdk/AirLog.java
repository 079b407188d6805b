/*
 * Holds the process-wide AirLog setup and posts events. init must run first: it stores the context
 * and service key and creates the one instance, and later calls with the same key only log a
 * warning. logEvent builds the event URL from the settable server address and hands the params to
 * NetworkHelper, whose callback logs the result.
 */
package com.lanritro.hs.airlogsv.sdk;

import android.content.Context;
import android.os.Message;

import com.lanritro.hs.airlogsv.constants.AirLogConstants;
import com.lanritro.hs.airlogsv.network.NetworkCallBackListener;
import com.lanritro.hs.airlogsv.network.NetworkHelper;
import com.lanritro.hs.airlogsv.util.CommonUtil;
import com.lanritro.hs.airlogsv.util.Logger;

import java.util.Map;

/**
 * The voice agent's core: one service key per process, events posted to the log server.
 */
public class AirLog {

	private static final String EVENT_PATH = "/salog/v1.0/event/";

	private static AirLog instance = null;
	private static String serverUrl = "https://logs.example";
	private static Context appContext;
	private static String accessKey;

	/**
	 * A second init with a different key, null included, throws because accessKey.equals(key)
	 * fails. The context and the key are checked only on the first call.
	 */
	public static synchronized void init(Context context, String key) {
		if (instance != null) {
			if (!accessKey.equals(key)) {
				throw new IllegalStateException(AirLogConstants.CommonMsg.DIFFERNT_APIKEY);
			}
			Logger.warning(AirLogConstants.CommonMsg.ALREADY_INITIALIZED);
		} else {
			if (context == null) {
				throw new NullPointerException(AirLogConstants.CommonMsg.NULL_CONTEXT);
			}
			if (CommonUtil.isNullString(key)) {
				throw new IllegalArgumentException(AirLogConstants.CommonMsg.APIKEY_NOT_SPECIFIED);
			}
			appContext = context;
			accessKey = key;
			instance = new AirLog();
		}
	}

	public static AirLog getInstance() {
		return instance;
	}

	public static Context getContext() {
		return appContext;
	}

	public static String getAccessKey() {
		return accessKey;
	}

	/**
	 * Setting: the log server's address (scheme, host and port), ex) a local one.
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * A null params map is logged and dropped without a request. The URL is serverUrl + EVENT_PATH
	 * + eventId, so the eventId "open" gives a path ending in "/salog/v1.0/event/open".
	 */
	public void logEvent(String eventId, Map<String, ?> params) {
		if (params == null) {
			Logger.warning(AirLogConstants.CommonMsg.NULL_PARAMS);
			return;
		}
		new NetworkHelper(appContext, serverUrl + EVENT_PATH + eventId, params, 0, new NetworkCallBackListener() {
			@Override
			public void onNetworkCallBack(Message msg) {
				Logger.info("event sent : " + msg.obj);
			}
		});
	}
}
