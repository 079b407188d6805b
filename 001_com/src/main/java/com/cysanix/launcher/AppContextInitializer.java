package com.cysanix.launcher;

import android.app.Application;
import android.content.Context;

import com.cysanix.crashlogger.CrashLogger;

/**
 * Sets up in the launcher's process what the card viewer's own application (CardViewerApplication,
 * which does not run here) sets up: its crash logger, with the same settings.
 */
public class AppContextInitializer {
	public AppContextInitializer(Context context) {
		CrashLogger.init((Application) context.getApplicationContext(), "YOUR_CRASHLOGGER_APP_KEY", false, true);
		CrashLogger.setAlertMessageMode(CrashLogger.ALERT_MSG_MODE_SHOW_AUTO_SEND_CHECKBOX);
		CrashLogger.setNetworkMode(CrashLogger.NETWORK_MODE_WIFI_ONLY);
	}
}
