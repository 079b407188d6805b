package com.cysanix.launcher.util;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Helpers for reading database rows: closing a cursor or stream, and turning a column's string form back
 * into a number or bytes, with a fallback for a missing or malformed value.
 */
public class CursorUtils {

	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}

	public static int parseInt(String value, int defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static byte[] parseBytes(String value, byte[] defaultValue) {
		return value == null ? defaultValue : value.getBytes();
	}
}
