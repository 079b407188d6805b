package com.dream.DrLibrary.uUtils;

import android.util.Log;

/**
 * The library's log. A level (1 most important .. 4 details) may precede the tag; messages above
 * the set level are dropped.
 */
public class uLog {
	private static int sLevel = 4;

	public static void SetLevel(int level) {
		sLevel = level;
	}

	public static void d(String tag, String msg) {
		d(4, tag, msg);
	}

	public static void d(int level, String tag, String msg) {
		if (level <= sLevel) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		i(4, tag, msg);
	}

	public static void i(int level, String tag, String msg) {
		if (level <= sLevel) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		e(1, tag, msg);
	}

	public static void e(int level, String tag, String msg) {
		if (level <= sLevel) Log.e(tag, String.valueOf(msg));
	}
}
