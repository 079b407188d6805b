package com.cysanix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery widget's feed: the monitor turns the system's battery broadcast into a percentage
 * for its listeners while the launcher is resumed, and keeps the last value for a broadcast
 * without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockBatteryMonitorTest {

	private final List<Integer> levels = new ArrayList<Integer>();
	private final List<Boolean> plugged = new ArrayList<Boolean>();

	private final ClockBatteryMonitor.BatteryLevelListener listener = new ClockBatteryMonitor.BatteryLevelListener() {
		@Override
		public void onBatteryLevelChanged(int level) {
			levels.add(level);
		}

		@Override
		public void onBatteryPlugged(boolean charging) {
			plugged.add(charging);
		}

		@Override
		public void onBatteryTemperChanged(int temper) {
		}

		@Override
		public void onBatteryVoltChanged(String volt) {
		}
	};

	@Test
	public void batteryBroadcastReachesTheWidgetAsAPercentage() {
		Application app = RuntimeEnvironment.getApplication();
		ClockBatteryMonitor.initialize(app);
		ClockBatteryMonitor monitor = ClockBatteryMonitor.getInstance();
		monitor.addBatteryLevelChangeListener(listener);
		monitor.onResume();

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		ShadowLooper.idleMainLooper();
		assertEquals(Integer.valueOf(74), levels.get(levels.size() - 1));
		assertTrue(plugged.get(plugged.size() - 1));
		assertEquals(74, monitor.getBatteryLevel());

		// No level in the broadcast: the last level stays.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals(74, monitor.getBatteryLevel());

		// Paused: the monitor no longer listens.
		monitor.onPause();
		int heard = levels.size();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ShadowLooper.idleMainLooper();
		assertEquals(heard, levels.size());
	}
}
