/*
 * Entry point for host apps: Builder collects a context, a service key and a log flag, and
 * building an agent runs the one-time initialization of the AirLog singleton. After that, the
 * static logEvent methods check that AirLog exists and hand each event to AirLog.getInstance(). A
 * build must come before any logEvent call, or logEvent throws IllegalStateException.
 */
package com.lanritro.hs.airlogsv;

import android.content.Context;
import android.os.Build;

import com.lanritro.hs.airlogsv.constants.AirLogConstants;
import com.lanritro.hs.airlogsv.sdk.AirLog;
import com.lanritro.hs.airlogsv.util.CommonUtil;
import com.lanritro.hs.airlogsv.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AirLogSVAgent {

	/**
	 * On API levels below 14 this only logs a warning and neither validates nor initializes.
	 * Otherwise a null context or empty key throws before AirLog is touched, and a second build
	 * only warns, so its key and log flag are ignored.
	 */
	public AirLogSVAgent(Builder builder) {
		if (Build.VERSION.SDK_INT < 14) {
			Logger.warning(AirLogConstants.CommonMsg.OLD_VERSION);
		} else {
			if (builder.context == null) {
				throw new NullPointerException(
						AirLogConstants.CommonMsg.NULL_CONTEXT);
			}
			if (CommonUtil.isNullString(builder.serviceKey)) {
				throw new IllegalArgumentException(
						AirLogConstants.CommonMsg.APIKEY_NOT_SPECIFIED);
			}

			if (AirLog.getInstance() != null) {
				Logger.warning(AirLogConstants.CommonMsg.ALREADY_INITIALIZED);
			} else {
				Logger.info(AirLogConstants.CommonMsg.AIRLOGAGENT_BUILDING);
				// The log flag is applied after init, so messages logged during init follow
				// whatever setting Logger had before.
				AirLog.init(builder.context, builder.serviceKey);

				// env 설정
				Logger.setEnableLog(builder.isLogEnabled);
			}
		}
	}

	public static class Builder {
		/**
		 * Log output stays on unless withLogEnabled(false) is called before build().
		 */
		private boolean isLogEnabled = true;
		private boolean isDebugModeEnabled = true;

		private Context context;

		private String serviceKey;

		public Builder(Context context, String serviceKey) {
			this.context = context;
			this.serviceKey = serviceKey;

		}

		public Builder withLogEnabled(boolean isLogEnabled) {
			this.isLogEnabled = isLogEnabled;
			return this;
		}

		public Builder withDebugModeEnabled(boolean isDebugModeEnabled) {
			this.isDebugModeEnabled = isDebugModeEnabled;
			return this;
		}

		/**
		 * The lock is this Builder instance only; validation and initialization run in the
		 * constructor, so build() can throw.
		 */
		public synchronized AirLogSVAgent build() {
			AirLogSVAgent airLog = new AirLogSVAgent(this);
			return airLog;
		}
	}

	/**
	 * Allows an event to be logged.
	 * 
	 * @param eventId
	 *            the event id; null or empty ids are ignored with a warning.
	 * 
	 */
	public static void logEvent(String eventId) {
		// Initialization is checked before the id, so an uninitialized SDK throws even for an
		// empty id.
		if (AirLog.getInstance() == null) {
			throw new IllegalStateException(
					AirLogConstants.CommonMsg.NEED_INIT3);
		}
		if (CommonUtil.isNullString(eventId)) {
			Logger.warning(AirLogConstants.CommonMsg.NULL_EVENTID);
		} else {
			// Empty or null ids stop at the warning above; valid ones go on with a fresh empty
			// map, so AirLog receives a map rather than null on this path.
			logEvent(eventId, new HashMap<String, Object>());
		}
	}

	/**
	 * Allows an event to be logged.
	 * 
	 * @param eventId
	 *            the event id; null or empty ids are ignored with a warning.
	 * @param params
	 *            the event parameters.
	 * 
	 */
	public static void logEvent(String eventId, Map<String, ?> params) {

		if (AirLog.getInstance() == null) {
			throw new IllegalStateException(
					AirLogConstants.CommonMsg.NEED_INIT3);
		}
		if (CommonUtil.isNullString(eventId)) {
			Logger.warning(AirLogConstants.CommonMsg.NULL_EVENTID);
		}

		else {
			// params is passed on unchanged; this overload does not check it for null.
			AirLog.getInstance().logEvent(eventId, params);
		}
	}

}
