/*
 * Process-wide record of whether the launcher is paused, with weakly held StateChangeListeners
 * told about each change. onResume and onPause notify only on a real transition, so repeated calls
 * are silent, and the state starts as paused. getInstance() throws unless initialize() has been
 * called.
 */
package com.cysanix.launcher.widget;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class LauncherStateMonitor {
	public static final String TAG = "LauncherStateMonitor";
	public static boolean DEBUG = false;

	public interface BaseStateListener {
	};

	public interface StateChangeListener extends BaseStateListener {
		void onStateChanged(boolean paused);
	};

	private boolean paused = true;
	private LinkedList<WeakReference<StateChangeListener>> listeners;

	private static LauncherStateMonitor instance = null;

	private LauncherStateMonitor() {
		listeners = new LinkedList<WeakReference<StateChangeListener>>();
	}

	public static LauncherStateMonitor getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"LauncherStateMonitor.initialize() must be called from Application.onCreate()");
		return instance;
	}

	public static void initialize() {
		// Each call replaces the instance, dropping all registered listeners.
		instance = new LauncherStateMonitor();
	}

	public boolean isLauncherPaused() {
		return paused;
	}

	public void onResume() {
		if (DEBUG)
			LauncherLog.debug(TAG, "onResume");

		// Listeners run before paused is updated, so isLauncherPaused() inside the callback still
		// returns true.
		if (paused)
			notifyStateChanged(false);

		paused = false;
	}

	public void onPause() {
		if (DEBUG)
			LauncherLog.debug(TAG, "onPause");

		// Here too the flag is updated after notifying, so isLauncherPaused() still returns false
		// during the callback.
		if (!paused)
			notifyStateChanged(true);

		paused = true;
	}

	public void addStateChangeListener(StateChangeListener l) {
		if (DEBUG)
			LauncherLog.debug(TAG, "addStateChangeListener=" + l);

		// There is no duplicate check, so adding the same listener twice notifies it twice.
		listeners.add(new WeakReference<StateChangeListener>(l));
	}

	public void removeStateChangeListener(StateChangeListener l) {
		if (DEBUG)
			LauncherLog.debug(TAG, "removeStateChangeListener=" + l);

		removeListener(listeners, l);
	}

	private void removeListener(LinkedList<?> l, BaseStateListener listener) {
		Iterator<?> i = l.iterator();
		while (i.hasNext()) {
			WeakReference<?> wr = (WeakReference<?>) i.next();
			if (wr.get() == listener) {
				i.remove();
			}
		}
	}

	private void notifyStateChanged(boolean paused) {
		if (DEBUG)
			LauncherLog.debug(TAG, "notifyStateChanged=" + paused);

		// Cleared references stay in the list and are skipped.
		for (WeakReference<StateChangeListener> wr : listeners) {
			StateChangeListener l = wr.get();
			if (l != null)
				l.onStateChanged(paused);
		}

	}
}
