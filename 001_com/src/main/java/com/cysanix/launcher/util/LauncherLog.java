/*
 * Static logging front end that sends warnings and errors to Crashlytics once Fabric is
 * initialized, and also writes errors to Logcat. Calls at verbose, debug or info level end in
 * methods with empty bodies, so they produce no output. Logging with a throwable also logs the
 * calling thread's stack and records the throwable as an exception. For an OutOfMemoryError it
 * also asks a background HandlerThread to dump process memory figures. That thread exists only
 * after initBGLogThread has run; before that, memory dumps are skipped.
 */
package com.cysanix.launcher.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class LauncherLog {

	/**
	 * These values equal android.util.Log's priority constants, so they can be passed unchanged to
	 * Log and to Crashlytics.log.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	
	/**
	 * Created once by initBGLogThread and not stopped in this class; logHandler stays null until
	 * then, and logMemInfo checks for that.
	 */
	private static HandlerThread logThread;
	private static Handler logHandler;

	
	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	public static void v(String tag, String msg) {
	}

	public static void v(String tag, String msg, Throwable tr) {
	}

	public static void v(String msg) {
	}

	public static void v(String msg, Throwable tr) {
	}

	public static void d(String tag, String msg) {
	}

	public static void d(String tag, String msg, Throwable tr) {
	}

	public static void d(String msg) {
	}

	public static void d(String msg, Throwable tr) {
	}

	public static void i(String tag, String msg) {
	}

	public static void i(String tag, String msg, Throwable tr) {
	}

	public static void i(String msg) {
	}

	public static void i(String msg, Throwable tr) {
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		w(tag, msg, tr);
	}

	public static void error(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}

	/**
	 * Warnings go only through fabricLog and never to Logcat directly, so nothing is written while
	 * Fabric is not initialized.
	 */
	public static void w(String tag, String msg) {
		fabricLog(WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		fabricLog(WARN, tag, msg, tr);
	}

	public static void w(String msg) {
		fabricLog(WARN, "Launcher", msg, null);
	}

	public static void w(String msg, Throwable tr) {
		fabricLog(WARN, "Launcher", msg, tr);
	}

	/**
	 * A null message is replaced with the text null so that Logcat and Crashlytics both receive a
	 * non-null message.
	 */
	public static void e(String tag, String msg) {
		if (msg == null)
			msg = "null";

		Log.e(tag, msg);
		fabricLog(ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (msg == null)
			msg = "null";

		Log.e(tag, msg, tr);
		fabricLog(ERROR, tag, msg, tr);
	}

	public static void e(String msg) {
		if (msg == null)
			msg = "null";

		Log.e("Launcher", msg);
		fabricLog(ERROR, "Launcher", msg, null);
	}

	public static void e(String msg, Throwable tr) {
		if (msg == null)
			msg = "null";

		Log.e("Launcher", msg, tr);
		fabricLog(ERROR, "Launcher", msg, tr);
	}

	public static void fabricLog(int priority, String tag, String msg, @Nullable Throwable tr) {
		msg = (msg == null) ? "no msg" : msg;
		if(!Fabric.isInitialized()) {
			return;
		}

		// Priorities below VERBOSE are raised to it, so 0 becomes 2; higher values, including
		// ASSERT, pass through unchanged.
		priority = (priority < VERBOSE) ? VERBOSE : priority;
		tag = (tag == null) ? "Launcher" : tag;

		// The throwable's toString is appended to the message with no separator.
		Crashlytics.log(priority, tag, msg + ((tr == null) ? "" : tr.toString()));
		if (tr != null) {
			// This logs the current thread's stack, not the throwable's stack. The nested w or e
			// call passes a null throwable, so it cannot loop back into this branch.
			logStackTrace(Thread.currentThread().getStackTrace(), priority);
			if (tr instanceof OutOfMemoryError) {
				// Only posts a message, so the dump runs later on the log thread rather than in
				// the caller that hit the OutOfMemoryError.
				logMemInfo();
			}
			fabricException(tr);
		}
	}

	public static void fabricException(Throwable tr) {
		if (!Fabric.isInitialized()) {
			return;
		}
		if (tr == null) {
			return;
		}

		Crashlytics.logException(tr);
	}

	/**
	 * Formats each frame as Class.method at line and logs the result at the given level. VERBOSE
	 * goes to v, while INFO, ASSERT and unknown levels fall to d. Both of those produce nothing,
	 * so only WARN and ERROR give output.
	 */
	public static void logStackTrace(StackTraceElement[] stackTrace, int level) {

		if (stackTrace == null || stackTrace.length == 0) {
			return;
		}

		final int logLevel = level;
		StringBuilder trace = new StringBuilder(100);
		for (StackTraceElement element : stackTrace) {
			trace.append(element.getClassName()).append('.').append(element.getMethodName()).append(" at ")
					.append(element.getLineNumber()).append('\n');
		}

		switch (logLevel) {
		case VERBOSE:
			v("Launcher", trace.toString());
			break;
		case DEBUG:
			d("Launcher", trace.toString());
			break;
		case WARN:
			w("Launcher", trace.toString());
			break;
		case ERROR:
			e("Launcher", trace.toString());
			break;
		default:
			d("Launcher", trace.toString());
			break;
		}
	}

	public static void logStackTrace(StackTraceElement[] stackTrace) {

		if (stackTrace == null || stackTrace.length == 0) {
			return;
		}

		StringBuilder trace = new StringBuilder(100);
		for (StackTraceElement element : stackTrace) {
			trace.append(element.getClassName()).append('.').append(element.getMethodName()).append(" at ")
					.append(element.getLineNumber()).append('\n');
		}
		
		w("Launcher", trace.toString());
	}

	/**
	 * Appends each non-null key as "key? value" and edits the builder in place. A pair is followed
	 * by four spaces, or by a newline once more than 100 characters have been added since the last
	 * break. pos starts at 0, so an existing prefix counts toward the first line. With an empty
	 * builder, pairs ending at lengths 60 and 130 get spaces and then a newline, and pos becomes
	 * 131.
	 */
	public static void appendValueToBuilder(StringBuilder builderWithPrefix, ContentValues values) {
		if (values == null) {
			return;
		}

		int pos = 0;
		for (String key : values.keySet()) {
			if (key == null) {
				continue;
			}
			builderWithPrefix.append(key).append("? ");
			String value = values.containsKey(key) ? String.valueOf(values.get(key)) : "no value";
			builderWithPrefix.append(value);
			if (builderWithPrefix.length() > pos + 100) {
				builderWithPrefix.append('\n');
				pos = builderWithPrefix.length();
			} else {
				builderWithPrefix.append("    ");
			}
		}
		
		d("Launcher", builderWithPrefix.toString());
	}

	/**
	 * Repeated calls reuse the first thread and handler, and only the first context is kept.
	 */
	public static void initBGLogThread(Context context) {
		if (logThread == null) {
			logThread = new HandlerThread("log-bg-thread");
			logThread.start();
			logHandler = new Handler(logThread.getLooper(), new LogMemoryCallback(context));
		}
	}

	public static void logMemInfo() {
		if (logHandler != null) {
			logHandler.sendEmptyMessage(LogMemoryCallback.LOG_MEM);
		}
	}

	/**
	 * Runs on the log thread and handles LOG_MEM. It keeps the application context so that the
	 * handler, held in a static field, does not retain an Activity.
	 */
	private static class LogMemoryCallback implements Handler.Callback {

		public static final int LOG_MEM = 1;

		private Context context;

		LogMemoryCallback(Context context) {
			if (context != null) {
				this.context = context.getApplicationContext();
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOG_MEM:
				dumpMemInfo();
				break;
			}
			return true;
		}

		private void dumpMemInfo() {
			if (context == null) {
				return;
			}
			try {
				ActivityManager.RunningAppProcessInfo outState = new ActivityManager.RunningAppProcessInfo();
				if (outState == null) {
					Log.w("Launcher", "RunningAppProcessInfo out state is null. Returning");
					return;
				}

				// Fills outState with this process's state, including the pid that is queried
				// below.
				ActivityManager.getMyMemoryState(outState);

				// getProcessMemoryInfo returns one MemoryInfo per requested pid, so with this
				// single pid the loop below runs at most once.
				int[] pidArr = new int[] { outState.pid };
				Debug.MemoryInfo[] memInfoArr = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
						.getProcessMemoryInfo(pidArr);

				StringBuilder builder = new StringBuilder(200);

				if (memInfoArr == null || memInfoArr.length <= 0) {
					Log.w("Launcher", "Debug.MemoryInfo are null. Returning");
					return;
				}

				builder.append("PID: ").append(outState.pid).append(" | uid: ").append(outState.uid)
						.append(" | processName: ").append(outState.processName).append("\n").append("importance: ")
						.append(outState.importance).append(" | lastTrimLevel: ").append(outState.lastTrimLevel)
						.append(" | lru: ").append(outState.lru);
				for (Debug.MemoryInfo memoryInfo : memInfoArr) {
					String nativePSS = formatSize(memoryInfo.nativePss, false);
					String dalvikPSS = formatSize(memoryInfo.dalvikPss, false);
					String otherPSS = formatSize(memoryInfo.otherPss, false);
					builder.append("\n------------------------------\n").append(" nativePrivateDirty: ")
							.append(formatSize(memoryInfo.nativePrivateDirty, false)).append("\n")
							.append(" nativeSharedDirty : ").append(formatSize(memoryInfo.nativeSharedDirty, false))
							.append("\n").append(" nativePss         : ").append(nativePSS).append("\n")
							.append("------------------------------\n").append(" dalvikPrivateDirty: ")
							.append(formatSize(memoryInfo.dalvikPrivateDirty, false)).append("\n")
							.append(" dalvikSharedDirty : ").append(formatSize(memoryInfo.dalvikSharedDirty, false))
							.append("\n").append(" dalvikPss         : ").append(dalvikPSS).append("\n")
							.append("------------------------------\n").append(" otherPrivateDirty : ")
							.append(formatSize(memoryInfo.otherPrivateDirty, false)).append("\n")
							.append(" otherSharedDirty  : ").append(formatSize(memoryInfo.otherSharedDirty, false))
							.append("\n").append(" otherPss          : ").append(otherPSS).append("\n")
							.append("------------------------------\n").append(" nativePss         : ")
							.append(nativePSS).append("\n").append(" dalvikPss         : ").append(dalvikPSS)
							.append("\n").append(" otherPss          : ").append(otherPSS).append("\n")
							.append(" totalPss          : ").append(formatSize(memoryInfo.getTotalPss(), false));
				}

				Log.w("Launcher", "MEM DUMP===> " + builder.toString());

				if (Fabric.isInitialized()) {
					Crashlytics.log("MEM DUMP===> " + builder.toString());
				}
			} catch (Error | Exception e) {
				Log.e("Launcher", "Failed to dump memory", e);
			}
		}

		/**
		 * Takes a size in kilobytes, the unit MemoryInfo reports. Below one unit it prints "N KB".
		 * Otherwise the prefix starts at M, because exponent 1 already means one unit of KB. With
		 * si false, 2048 gives exp 1, prefix Mi and "2.0 MiB"; 1500000 gives exp 2 and "1.4 GiB".
		 */
		static String formatSize(long size, boolean si) {
			int unit = si ? 1000 : 1024;
			if (size < unit) {
				return size + " KB";
			}

			int exp = (int) (Math.log(size) / Math.log(unit));
			String pre = ("MGTPE").charAt(exp - 1) + (si ? "" : "i");

			return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(unit, exp), pre);
		}
	}
}
