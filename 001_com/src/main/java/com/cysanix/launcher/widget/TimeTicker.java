package com.cysanix.launcher.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hands the current time to the home clock and calendar widgets at the start of every minute.
 * The tick runs on the main thread only while at least one listener is added.
 */
public class TimeTicker {

	public interface TimeListener {
		void onTimeChanged(Calendar time);
	}

	private static TimeTicker instance;

	public static synchronized TimeTicker getInstance() {
		if (instance == null) {
			instance = new TimeTicker();
		}
		return instance;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<TimeListener> listeners = new ArrayList<TimeListener>();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Calendar time = getTime();
			for (TimeListener l : new ArrayList<TimeListener>(listeners)) {
				l.onTimeChanged(time);
			}
			scheduleNextTick();
		}
	};

	private TimeTicker() {
	}

	public Calendar getTime() {
		return Calendar.getInstance();
	}

	public void addTimeChangeListener(TimeListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (listeners.size() == 1) {
			scheduleNextTick();
		}
	}

	public void removeTimeChangeListener(TimeListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			handler.removeCallbacks(tick);
		}
	}

	private void scheduleNextTick() {
		handler.removeCallbacks(tick);
		long now = System.currentTimeMillis();
		long delay = 60000L - (now % 60000L);
		handler.postAtTime(tick, SystemClock.uptimeMillis() + delay);
	}
}
