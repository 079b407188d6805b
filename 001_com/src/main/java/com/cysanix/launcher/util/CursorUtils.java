package com.cysanix.launcher.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads column text as numbers or bytes, with a fallback for null or bad values, and closes
 * cursors and streams quietly.
 */
public class CursorUtils {
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static byte[] parseBytes(String value, byte[] defaultValue) {
		return value != null ? value.getBytes() : defaultValue;
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
