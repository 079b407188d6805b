/*
 * Caches battery level, plugged state, temperature and voltage, and pushes them and the current
 * time to weakly held listeners while the host is resumed. initialize() builds the singleton from
 * the application, and the constructor reads the battery's sticky broadcast for starting values
 * without staying registered. Each receiver is registered only when at least one live listener
 * exists and the monitor is not paused. For that reason, add and remove calls and onPause/onResume
 * all funnel into updateBatteryRegistration() and updateClockRegistration(). Receivers notify
 * listeners and then purge cleared references, which can unregister the receiver once every
 * listener is gone.
 */
package com.cysanix.launcher.widget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class ClockBatteryMonitor {

	public static final String TAG = "ClockBatteryMonitor";
    public static boolean DEBUG = false;

    private static ClockBatteryMonitor instance = null;

    public static ClockBatteryMonitor getInstance() {
        if (instance == null) {
            throw new RuntimeException(
                    "ClockBatteryMonitor.initialize() must be called from Application.onCreate()");
        }
        return instance;
    }

	public static void initialize(Application application) {
		if (application != null) {
			instance = new ClockBatteryMonitor(application);
		} else {
			instance = new NoOpClockBatteryMonitor();
		}
	}

	private final Context context;

    /**
     * Starts true, so no receiver is registered until onResume() runs, even if listeners are added
     * first.
     */
    private boolean paused = true;
    /**
     * These flags mirror the actual registration, so register and unregister happen only on a real
     * change; Android throws when unregistering a receiver that is not registered.
     */
    private boolean batteryRegistered = false;
    private boolean clockRegistered = false;

    private int batteryLevel;
    private int batteryTemper;
    /**
     * Holds the formatVolt result; the string "null" marks an intent that carried no battery data.
     */
    private String batteryVolt;
    private boolean batteryPlugged;

    private IntentFilter batteryFilter;
    private LinkedList<WeakReference<BatteryLevelListener>> batteryListeners;
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (DEBUG) LauncherLog.debug(TAG, "mBatteryReceiver.onReceive(" + intent + ")");

			// Each value keeps its previous reading when the intent carries no battery data, which
			// the parsers signal with -1 or "null".
			int oldLevel = batteryLevel;
			batteryLevel = parseBatteryLevel(intent);
			if (batteryLevel == -1) {
				batteryLevel = oldLevel;
			}

			int oldTemper = batteryTemper;
			batteryTemper = parseTemperature(intent);
			if (batteryTemper == -1) {
				batteryTemper = oldTemper;
			}

			String oldVolt = batteryVolt;
			batteryVolt = parseVoltage(intent);
			if (batteryVolt.equals("null")) {
				batteryVolt = oldVolt;
			}

			boolean oldPlugged = batteryPlugged;
			batteryPlugged = parsePlugged(intent);

			// Listeners hear only real changes; registering for this broadcast delivers the
			// current sticky value at once, and that delivery is dropped here when it matches the
			// cached values.
			if (oldLevel != batteryLevel || oldPlugged != batteryPlugged ||
					oldTemper != batteryTemper || !oldVolt.equals(batteryVolt)) {
				notifyBatteryLevel(batteryLevel);
			}

			// Passing null removes entries whose referents have been collected and then
			// re-evaluates registration, so the receiver unregisters itself after the last
			// listener is gone.
			removeBatteryLevelChangeListener(null);
		}
	};

    private LinkedList<WeakReference<TimeChangeListener>> timeListeners;
	private IntentFilter timeFilter;
	private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (DEBUG) LauncherLog.debug(TAG, "mClockReceiver.onReceive(" + intent + ")");
			// Any of the four time actions triggers the same full refresh with a fresh Calendar.
			notifyClock(getTime());
			removeTimeChangeListener(null);
		}
	};

	private ClockBatteryMonitor(Context context) {

		if (DEBUG) LauncherLog.debug(TAG, "Created with " + context);

		this.context = context;
		// Fallback level used when the sticky intent has no usable level.
		batteryLevel = 50;

		if (this.context != null) {

			{
				batteryListeners = new LinkedList<WeakReference<BatteryLevelListener>>();
	            batteryFilter = new IntentFilter();
	            batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

	            // ACTION_BATTERY_CHANGED is sticky, so registering returns the last broadcast or
	            // null; unregistering straight after keeps batteryRegistered false, in line with
	            // the real state.
	            Intent i = this.context.registerReceiver(batteryReceiver, batteryFilter);
	            int level = parseBatteryLevel(i);
	            batteryPlugged = parsePlugged(i);
	            if (level != -1) {
	                batteryLevel = level;
	                if (DEBUG) LauncherLog.debug(TAG, "initial mBatteryLevel : " + batteryLevel);
	            }

	            batteryTemper = parseTemperature(i);
	            batteryVolt = parseVoltage(i);

	            this.context.unregisterReceiver(batteryReceiver);
			}

			{
				timeListeners = new LinkedList<WeakReference<TimeChangeListener>>();
				timeFilter = new IntentFilter();
				timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
		        // TIME_TICK arrives once a minute; the other actions cover date rollover and
		        // manual time or time zone changes.
		        timeFilter.addAction(Intent.ACTION_TIME_TICK);
		        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			}

		}
	}

	/**
	 * Converts level and scale to a whole percent with truncating division, e.g. level 3 with
	 * scale 4 gives 75. Returns -1 for a missing or other intent, a negative level or a
	 * non-positive scale.
	 */
	private static int parseBatteryLevel(Intent intent) {
        int percentBattery = -1;
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (rawLevel >= 0 && scale > 0) {
            	percentBattery = (rawLevel * 100) / scale;
            }
        }

        return percentBattery;
    }

	private int parseTemperature(Intent intent) {
        int temper = -1;
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
        	// This is the raw platform value in tenths of a degree Celsius; a matching intent
        	// without the extra gives 0, not -1.
        	temper = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }

        return temper;
    }

	private String parseVoltage(Intent intent) {
		String volt = "null";
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
            volt = formatVolt(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        }
        return volt;
    }

	// millivolts -> "V.d" (one decimal digit)
	private final String formatVolt(int volt) {
        // Example: 4123 mV gives v1 = 4 and v2 = 123, then v2 = 1, so the result is "4.1"; the
        // fraction is truncated, not rounded.
        int v1 = volt / 1000;
        int v2 = volt - v1 * 1000;
        v2 = v2 / 100;

        StringBuilder builder = new StringBuilder(Integer.toString(v1));
        builder.append('.').append(v2);

        return builder.toString();
    }

    private boolean parsePlugged(Intent i) {
        boolean plugged = false;
        if (i != null) {
            // Any non-zero plug type counts as plugged; unlike the other parsers, this one does
            // not check the action.
            plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
        return plugged;
    }

    public boolean isBatteryPlugged() {
    	return batteryPlugged;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryTemper() {
        return batteryTemper;
    }

    public String getBatteryVolt() {
        return batteryVolt;
    }

	public Calendar getTime() {
		return Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
	}

    public void onPause() {
        if (DEBUG) LauncherLog.debug(TAG, "onPause()");

        paused = true;
        updateBatteryRegistration();
        updateClockRegistration();
    }

    public void onResume() {
        if (DEBUG) LauncherLog.debug(TAG, "onResume()");

        paused = false;
        updateBatteryRegistration();
        updateClockRegistration();
        // Pushes the cached values at once, so listeners are current on resume without waiting for
        // the next broadcast.
        notifyBatteryLevel(batteryLevel);
        notifyClock(getTime());
    }

    public void addTimeChangeListener(TimeChangeListener listener) {
        if (DEBUG) LauncherLog.debug(TAG, "addTimeChangeListener(" + listener + ")");

        // The same listener can be added twice; a later removal drops all of its entries together.
        timeListeners.add(new WeakReference<TimeChangeListener>(listener));
        updateClockRegistration();
    }

    public void removeTimeChangeListener(TimeChangeListener listener) {
        if (DEBUG) LauncherLog.debug(TAG, "removeTimeChangeListener(" + listener + ")");

        removeListener(timeListeners, listener);
        updateClockRegistration();
    }

    public void addBatteryLevelChangeListener(BatteryLevelListener listener) {
        if (DEBUG) LauncherLog.debug(TAG, "addBatteryLevelChangeListener(" + listener + ")");

        batteryListeners.add(new WeakReference<BatteryLevelListener>(listener));
        updateBatteryRegistration();
    }

    public void removeBatteryLevelChangeListener(BatteryLevelListener listener) {
        if (DEBUG) LauncherLog.debug(TAG, "removeBatteryLevelChangeListener(" + listener + ")");

        removeListener(batteryListeners, listener);
        updateBatteryRegistration();
    }

	private void notifyBatteryLevel(int level) {

        if (DEBUG) LauncherLog.debug(TAG, "notifyBatteryLevel(" + level + ")");

        // Every live listener receives all four values on each call, not only the one that
        // changed.
        for (WeakReference<BatteryLevelListener> ref : batteryListeners) {
        	BatteryLevelListener listener = ref.get();
            if (listener != null) {
            	listener.onBatteryLevelChanged(level);
            	listener.onBatteryPlugged(batteryPlugged);
            	listener.onBatteryTemperChanged(batteryTemper);
            	listener.onBatteryVoltChanged(batteryVolt);
            }
        }
    }

    private void notifyClock(Calendar time) {
    	if (DEBUG) LauncherLog.debug(TAG, "notifyClock(" + time + ")");

    	for (WeakReference<TimeChangeListener> ref : timeListeners) {

    		TimeChangeListener listener = ref.get();
    		if (listener != null) {
    			// Each listener gets its own clone, so one listener changing its Calendar cannot
    			// affect the others.
    			listener.onTimeChanged((Calendar)time.clone());
    		}
    	}
	}

    /**
     * Prunes cleared weak references before counting, so the returned size is the number of live
     * listeners.
     */
    private int countListeners(LinkedList<?> list) {
        Iterator<?> i = list.iterator();
        while (i.hasNext()) {
            WeakReference<?> ref = (WeakReference<?>)i.next();
            if (ref.get() == null) {
                i.remove();
            }
        }
        return list.size();
    }

    /**
     * Removes every entry whose referent is identical to the listener; with null it removes only
     * collected references. The unchecked cast is harmless because only identity is compared.
     */
    private void removeListener(LinkedList<?> list, ClockBatteryListener listener) {

        Iterator<?> i = list.iterator();
        while (i.hasNext()) {
            @SuppressWarnings("unchecked")
			WeakReference<ClockBatteryListener> ref = (WeakReference<ClockBatteryListener>)i.next();
            if (ref.get() == listener) {
                i.remove();
            }
        }
    }

	private void setBatteryRegistered(boolean flag) {

        if (flag != batteryRegistered) {
            if (flag) {
                if (DEBUG) LauncherLog.debug(TAG, "registering mBatteryReceiver");
                context.registerReceiver(batteryReceiver, batteryFilter);
            } else {
                if (DEBUG) LauncherLog.debug(TAG, "unregistering mBatteryReceiver");
                context.unregisterReceiver(batteryReceiver);
            }
            batteryRegistered = flag;
        }
    }

    private void setClockRegistered(boolean flag) {

        if (flag != clockRegistered) {
            if (flag) {
                if (DEBUG) LauncherLog.debug(TAG, "registering mClockReceiver");
                context.registerReceiver(clockReceiver, timeFilter);
            } else {
                if (DEBUG) LauncherLog.debug(TAG, "unregistering mClockReceiver");
                context.unregisterReceiver(clockReceiver);
            }
            clockRegistered = flag;
        }
    }

    private void updateBatteryRegistration() {

        // Registration needs both a live listener and a resumed state; for example, one listener
        // while paused gives false, so the receiver stays or becomes unregistered.
        boolean shouldRegister = countListeners(batteryListeners) > 0 && !paused;
        setBatteryRegistered(shouldRegister);
    }

    private void updateClockRegistration() {

        boolean shouldRegister = countListeners(timeListeners) > 0 && !paused;
        setClockRegistered(shouldRegister);
    }

    /**
     * An empty marker shared by both listener types, so removeListener can serve both lists.
     */
    public static interface ClockBatteryListener {

    }

    public static interface TimeChangeListener extends ClockBatteryListener {

    	void onTimeChanged(Calendar cal);
    }

    public static interface BatteryLevelListener extends ClockBatteryListener {

        void onBatteryLevelChanged(int level);
        void onBatteryPlugged(boolean charging);
        void onBatteryTemperChanged(int temper);
    	void onBatteryVoltChanged(String volt);
    }

    /**
     * Used when initialize() gets no application. Its listener and lifecycle methods do nothing,
     * and the null context makes the constructor skip receiver and list setup.
     */
    static class NoOpClockBatteryMonitor extends ClockBatteryMonitor {

	    NoOpClockBatteryMonitor() {
	    	super(null);
	    }

	    @Override
		public void addTimeChangeListener(TimeChangeListener listener) {

		}

	    @Override
		public void removeTimeChangeListener(TimeChangeListener listener) {

		}

	    @Override
		public void addBatteryLevelChangeListener(BatteryLevelListener listener) {

		}

	    @Override
		public void removeBatteryLevelChangeListener(BatteryLevelListener listener) {

		}

	    @Override
		public void onPause() {

		}

	    @Override
		public void onResume() {

		}

	}
}
