package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.os.SystemClock;

/**
 * Measures one step at a time: s names the step and starts the clock, e logs how long it took.
 */
public class ProgressHelper {
	private static String sName;
	private static long sStart;

	public static void s(String name) {
		sName = name;
		sStart = SystemClock.elapsedRealtime();
	}

	public static void e(Context context) {
		if (sName != null) {
			Logger2.d(context, "Progress", sName + " : " + (SystemClock.elapsedRealtime() - sStart) + "ms");
			sName = null;
		}
	}
}
