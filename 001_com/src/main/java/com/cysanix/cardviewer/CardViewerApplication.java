/*
 * Application entry point that sets up the crash logger once the base application has finished its
 * own onCreate.
 */
package com.cysanix.cardviewer;

import com.cysanix.cfw.internal.CFWApplication;
import com.cysanix.crashlogger.CrashLogger;

public class CardViewerApplication extends CFWApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		setCrashLogger();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void setCrashLogger() {
		
		CrashLogger.init(this, "YOUR_CRASHLOGGER_APP_KEY", false, true);
		
		CrashLogger.setAlertMessageMode(2);
		CrashLogger.setNetworkMode(1);
	}
	
}
