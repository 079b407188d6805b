/*
 * Process-wide monitor that reports RAM figures to MemoryListeners and passes the used-memory rate
 * to OneShotController. It sets no receiver, so no broadcast drives it. refresh() runs on each
 * onResume through notifyListeners, or when called directly. getInstance() throws unless
 * initialize() has run, and with no Application it returns a NoOpMonitor.
 */
package com.cysanix.launcher.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;

public class MemoryMonitor extends LauncherMonitor {
	public static final String TAG = "MemoryMonitor";
	public static boolean DEBUG = false;

	public interface MemoryListener extends LauncherListener {
		void onUpdateAvailableMemory(long availRam, long totalRam);
	}

	private static LauncherMonitor instance = null;

	/**
	 * Returns total first, then available, as reported by ActivityManager; the listener callback
	 * takes them in the opposite order.
	 */
	public long[] getTotalAndAvailMemory() {
		ActivityManager mgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mgr.getMemoryInfo(mi);

		return new long[] { mi.totalMem, mi.availMem };
	}

	public static MemoryMonitor getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"MemoryMonitor.initialize() must be called from Application.onCreate()");
		return (MemoryMonitor) instance;
	}

	public static void initialize(Application app) {
		if (app != null)
			instance = new MemoryMonitor(app);
		else
			instance = new NoOpMonitor();
	}

	private MemoryMonitor(Context c) {
		super(c);

		if (DEBUG)
			LauncherLog.debug(TAG, "Created with " + c);
	}

	/**
	 * Used when no application is given, as a MemoryMonitor so that getInstance can return it. It
	 * has no context or listener list, so every call is ignored and the memory figures are 0.
	 */
	static class NoOpMonitor extends MemoryMonitor {
		NoOpMonitor() {
			super(null);
		}

		@Override
		public void addManagedListener(LauncherListener l) {
		}

		@Override
		public void removeManagedListener(LauncherListener l) {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void refresh() {
		}

		@Override
		public long[] getTotalAndAvailMemory() {
			return new long[] { 0, 0 };
		}
	}

	/**
	 * Reads RAM once through MemoryUtils and sends available, then total, to each live listener;
	 * listeners must implement MemoryListener for the cast.
	 */
	public void refresh() {
		MemoryInfo info = MemoryUtils.getRamInfo(context);
		for (WeakReference<LauncherListener> wr : listeners) {
			MemoryListener l = (MemoryListener) wr.get();
			if (l != null)
				l.onUpdateAvailableMemory(info.ramAvail, info.ramTotal);
		}

		// The used rate is truncated to int before OneShotController decides whether to act.
		OneShotController.executeIfNecessaryOnMemoryUsage(context, (int) info.getUsedRate());
	}

	@Override
	protected void notifyListeners() {
		// This makes the base onResume produce a fresh reading.
		refresh();
	}
}
