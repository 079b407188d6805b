/*
 * Writes debug, error and info messages to the Android log under the tag "CFWLog", each prefixed
 * with the calling class's simple name, method and line number. The caller is found by walking the
 * current thread's stack past this class's own frames. A static flag, switched by enable and
 * disable, gates those message methods. logIntoFile is not gated: it turns a throwable's stack
 * trace into one timestamped string and hands it to LauncherLog after logging memory info.
 */
package com.cysanix.launcher.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CfwLog {
	/**
	 * Only d, e and i check this flag, and it starts true, so messages are logged until disable()
	 * is called.
	 */
	private static boolean enabled = true;
	public static final boolean LOG_TO_FILE = false;

	public static void logIntoFile(Throwable e) {
		if (e == null) {
			Log.w("CFWLog", "Failed to write log to file. Failed to create new file");
			return;
		}

		// Probe the top frame; give up if the stack trace is not available
		try {
			// Indexing element 0 throws on an empty trace array, and the catch below turns that
			// into an early return.
			e.getStackTrace()[0].getClassName();
			String.valueOf(e.getStackTrace()[0].getLineNumber());
		} catch (Exception ex) {
			LauncherLog.w("CFWLog", "Failed to get stack trace " + (ex.getCause()) + " " + (ex.getMessage()) + ". " +
					"Returning...");
			return;
		}

		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		BufferedReader reader = new BufferedReader(new StringReader(Log.getStackTraceString(e)));

		StringBuilder logInfo = new StringBuilder(100);
		logInfo.append("Uncaught Exception at ").append(new SimpleDateFormat("HH:mm:ss aa MM/dd-yyyy", 
				Locale.KOREA).format(date)).append('\n');

		// readLine strips line terminators and nothing is added between lines, so every trace line
		// after the header runs together on one line.
		String line = null;
		try {
			while((line = reader.readLine()) != null) logInfo.append(line);
		} catch (IOException ee1) {
			Log.w("CFWLog", "Failed to write", ee1);
		}

		LauncherLog.logMemInfo();
		LauncherLog.fabricLog(Log.ERROR, "CFWLog",  logInfo.toString(), null);

		try {
			if(reader != null) reader.close();
		} catch (IOException ei) {
			Log.w("CFWLog", "Failed to close reader");
		}
	}


	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	/**
	 * The no-argument variants log an empty message, so the output is only the caller's location.
	 */
	public static void d() {
		d("");
	}

	public static void e() {
		e("");
	}

	/**
	 * Keeps the part after the last dot: "com.cysanix.Foo" gives "Foo"; null or an undotted name gives
	 * "".
	 */
	private static String simpleClassName(String className) {
		if (className != null) {
			int lastDotPos = className.lastIndexOf('.');
			if (lastDotPos != -1) {
				return className.substring(lastDotPos + 1);
			}
		}
		return "";
	}

	public static void i() {
		i("");
	}
	
	public static void d(String msg) {
		if (enabled) {
			StackTraceElement ste = callerElement();
			// The output reads like "Foo.bar(42) msg". If no caller frame is found, "?.?(?)" takes
			// the location's place.
			if (ste != null) Log.d("CFWLog", simpleClassName(ste.getClassName()) + "." + ste.getMethodName() + "(" + ste.getLineNumber() + ") " + msg);
			else Log.d("CFWLog", "?.?(?) " + msg);
		}
	}

	public static void e(String msg) {
		if (enabled) {
			StackTraceElement ste = callerElement();
			if (ste != null) Log.e("CFWLog", simpleClassName(ste.getClassName()) + "." + ste.getMethodName() + "(" + ste.getLineNumber() + ") " + msg);
			else Log.d("CFWLog", "?.?(?) " + msg);
		}
	}

	public static void i(String msg) {
		if (enabled) {
			StackTraceElement ste = callerElement();
			if (ste != null) Log.i("CFWLog", simpleClassName(ste.getClassName()) + "." + ste.getMethodName() + "(" + ste.getLineNumber() + ") " + msg);
			else Log.d("CFWLog", "?.?(?) " + msg);
		}
	}

	// Finds the first stack frame outside this class, starting past the logging frames
	private static StackTraceElement callerElement() {
		StackTraceElement element = null;
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace != null && trace.length > 3) {
			// Starts at index 4, past the frames of the stack walk and the logging call itself,
			// then skips any further CfwLog frames, such as d() calling d(String).
			int i = 4; 
			while(trace[i].getClassName().equals(CfwLog.class.getName()) && i < trace.length) i++;
			element = trace[i];
		}
		return element;
	}

}
