package com.cysanix.cfw;

import android.util.Log;

/**
 * Framework logger: d() and e() write to the log only after enable(), tagged with the calling
 * class and method.
 */
public class L {
	private static final String TAG = "CFW";
	private static boolean sEnabled = false;

	public static void enable() {
		sEnabled = true;
	}

	public static void d() {
		if (sEnabled) Log.d(TAG, caller());
	}

	public static void d(String msg) {
		if (sEnabled) Log.d(TAG, caller() + " " + msg);
	}

	public static void e(String msg) {
		if (sEnabled) Log.e(TAG, caller() + " " + msg);
	}

	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) return "";
		StackTraceElement e = trace[2];
		String cls = e.getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName();
	}
}
