package com.cysanix.launcher.util;

import android.content.Context;

import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.lanritro.hs.airlog.AirLog;

import java.util.Map;

/**
 * Home-screen events for the launcher's own log (AirLog), sent only while the user's consent to
 * log collection holds, as AirLogReporter does.
 */
public class HomeEventLogger {
	public static void logEvent(Context context, String eventId, Map<String, ?> params) {
		if (AgreementManager.isConditionToCollectLog(context)) {
			if (params == null) {
				AirLog.logEvent(eventId);
			} else {
				AirLog.logEvent(eventId, params);
			}
		}
	}
}
