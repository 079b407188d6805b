package com.cysanix.launcher.util;

import android.app.Application;
import android.os.StrictMode;

import com.squareup.leakcanary.LeakCanary;

/**
 * Debug builds only: leak detection and StrictMode warnings in the log.
 */
public class DebugTools {
	public static void install(Application application) {
		LeakCanary.install(application);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build());
	}
}
