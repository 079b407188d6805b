/*
 * Reads device RAM figures either from ActivityManager.MemoryInfo or by parsing /proc/meminfo. The
 * static getRamInfo returns available and total memory together. The instance getters pick their
 * source by QueryMode and return NULL_VALUE (-1) when the mode is null. The API path returns
 * bytes; the /proc/meminfo path returns the number as written there, which the kernel gives in kB.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.app.ActivityManager;
import android.content.Context;

import com.cysanix.launcher.oneshot.helper.IoUtils;
import com.cysanix.launcher.oneshot.process.MemoryInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryUtils {

	public static final int NULL_VALUE = -1;
	public static final String STR_COMMAND_MEMINFO = "/proc/meminfo";
	public static final String STR_COMMAND_CAT = "/system/bin/cat"; 

	/**
	 * Each tag is matched as a prefix at the start of a /proc/meminfo line.
	 */
	public enum MemInfoKey {
		TOTAL ("MemTotal"), 
		FREE ("MemFree");

		MemInfoKey(String v) {
			tag = v;
		}
		public String tag; 
	}

	public static enum QueryMode {API, SHELL};

	public static MemoryInfo getRamInfo(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return new MemoryInfo(info.availMem, info.totalMem);
	}

	public long getFreeRamSize(final Context context, QueryMode mode) {

		// A null mode matches neither branch because equals(null) is false, so NULL_VALUE is
		// returned.
		if (QueryMode.API.equals(mode))
			return getApiFreeRam(context);
		else if (QueryMode.SHELL.equals(mode))
			return readMemInfoField(context, MemInfoKey.FREE);
		else
			return NULL_VALUE;
	}

	public long getTotalRamSize(final Context context, QueryMode mode) {

		if (QueryMode.API.equals(mode))
			return getApiTotalRam(context);
		else if (QueryMode.SHELL.equals(mode))
			return readMemInfoField(context, MemInfoKey.TOTAL);
		else
			return NULL_VALUE;
	}

	private long getApiFreeRam(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return Math.abs(info.availMem);
	}

	private long getApiTotalRam(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return Math.abs(info.totalMem);
	}

	/**
	 * Returns -1 when no line starts with the tag or reading fails. For "MemTotal:  3915068 kB" it
	 * returns 3915068.
	 */
	private long readMemInfoField(final Context context, final MemInfoKey key) {

		long out = -1;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(STR_COMMAND_MEMINFO), "UTF-8"));

			String line = null;
			while ( (line = reader.readLine()) != null ) {
				if (line.startsWith(key.tag)) {

					// The value is the last run of digits on the first matching line
					Matcher matcher = Pattern.compile("(\\d+)").matcher(line);
					// Keeps the last digit run found, so on a line with several numbers the
					// trailing one wins.
					while ( matcher.find() ) {
						out = Long.parseLong(matcher.group(1));
					}
					// Stops at the first matching line, so later lines with the same prefix are
					// ignored.
					break;
				} 
			}

		} catch (IOException e) {
			e.printStackTrace(); 
		}
		finally {
			// Closed whether reading succeeded or threw.
			IoUtils.close(reader);
		}

		return out;
	}
}
