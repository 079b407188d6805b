package com.cysanix.cfw.internal;

import android.app.Application;
import android.content.Context;

/**
 * Application of the card framework: getContext() gives the application context to the
 * managers, also when the framework runs inside another application of the same process.
 */
public class CFWApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		if (sContext != null) {
			return sContext;
		}
		// Inside another application: the process's current application.
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app == null ? null : ((Application) app).getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
