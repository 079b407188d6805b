/*
 * Base for monitors that hold weakly referenced listeners and a broadcast receiver. The receiver
 * is registered only while the monitor is resumed and at least one listener is still reachable.
 * Subclasses set intentFilter and receiver in their constructors and override notifyListeners.
 * onPause, onResume and addManagedListener re-evaluate registration, and NoOpMonitor ignores every
 * call when there is no context.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class LauncherMonitor {

	public static final String TAG = "LauncherMonitor";
	public static boolean DEBUG = false;

	public interface LauncherListener {

	};

	protected final Context context;
	private boolean registered;
	private boolean paused = true; // assume paused by default
	/**
	 * Weak references let a listener that is no longer used elsewhere drop out without being
	 * removed; the list is null when the context is null.
	 */
	protected LinkedList<WeakReference<LauncherListener>> listeners;
	protected IntentFilter intentFilter;
	protected BroadcastReceiver receiver;

	public void onPause() {
		if (DEBUG) {
			LauncherLog.debug(TAG, "onPause()");
		}

		paused = true;
		updateRegistration();
	}

	public void onResume() {
		if (DEBUG) {
			LauncherLog.debug(TAG, "onResume()");
		}

		paused = false;
		updateRegistration();
		// Listeners receive the current state on every resume, even when no broadcast is pending.
		notifyListeners();
	}

	public void addManagedListener(LauncherListener l) {
		listeners.add(new WeakReference<LauncherListener>(l));
		// While paused, registration is left for the next onResume.
		if (!paused)
			updateRegistration();
	}

	public void removeManagedListener(LauncherListener l) {
		if (DEBUG) {
			LauncherLog.debug(TAG, "removeTimeChangeListener(" + l + ")");
		}

		// Registration is not re-evaluated here; the receiver stays registered until the next
		// pause, resume or add finds no live listener.
		removeListener(listeners, l);
	}

	static class NoOpMonitor extends LauncherMonitor {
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
		};

		@Override
		public void onResume() {
		};
	}

	protected LauncherMonitor(Context c) {
		if (DEBUG) {
			LauncherLog.debug(TAG, "Created with " + c);
		}

		context = c;
		if (context != null)
			listeners = new LinkedList<WeakReference<LauncherListener>>();
	}

	protected void notifyListeners() {
		// Subclasses must override this, because the base class has no event type to deliver.
		throw new RuntimeException();
	}

	/**
	 * Drops cleared references and returns how many live listeners remain.
	 */
	private int pruneListeners(LinkedList<?> l) {
		Iterator<?> i = l.iterator();
		while (i.hasNext()) {
			WeakReference<?> wr = (WeakReference<?>) i.next();
			if (wr.get() == null) {
				i.remove();
			}
		}

		return l.size();
	}

	private void removeListener(LinkedList<?> l, LauncherListener listener) {
		Iterator<?> i = l.iterator();
		while (i.hasNext()) {
			WeakReference<?> wr = (WeakReference<?>) i.next();
			// Removes every entry for this listener, including duplicates added more than once.
			if (wr.get() == listener) {
				i.remove();
			}
		}
	}

	private void updateRegistration() {
		boolean desiredRegistered = (pruneListeners(listeners) > 0) && !paused;
		setRegistered(desiredRegistered);
	}

	private void setRegistered(boolean register) {
		// Acts only when the state changes, so register and unregister calls stay paired; with no
		// receiver nothing happens.
		if (receiver != null && register != registered) {
			if (register) {
				if (DEBUG) {
					LauncherLog.debug(TAG, "registering LauncherMonitor");
				}
				context.registerReceiver(receiver, intentFilter);
			} else {
				if (DEBUG) {
					LauncherLog.debug(TAG, "unregistering LauncherMonitor");
				}
				context.unregisterReceiver(receiver);
			}
			registered = register;
		}
	}

}
