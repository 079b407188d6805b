/*
 * Process-wide monitor that tells registered GpsListeners whether the GPS location provider is
 * enabled. getInstance() throws unless initialize() has run. The constructor builds a receiver for
 * provider-change broadcasts, which the base class registers only while resumed with live
 * listeners. The cached state is refreshed from those broadcasts and on each onResume, and
 * notifyListeners pushes it to every live listener.
 */
package com.cysanix.launcher.widget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;

public class GpsMonitor extends LauncherMonitor {
	public static final String TAG = "GPSMonitor";
	public static boolean DEBUG = false;

	public interface GpsListener extends LauncherListener {
		void onGPSChanged(boolean enabled);
	}

	private static LauncherMonitor instance = null;

	private boolean gpsEnabled = false;

	public static GpsMonitor getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"GPSMonitor.initialize() must be called from Application.onCreate()");
		return (GpsMonitor) instance;
	}

	public static void initialize(Application app) {
		if (app != null)
			instance = new GpsMonitor(app);
		else
			instance = new NoOpMonitor();
	}

	private GpsMonitor(Context c) {
		super(c);

		if (DEBUG)
			LauncherLog.debug(TAG, "Created with " + c);

		// Without a context no receiver is created, so the base class never registers anything.
		if (context != null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			receiver = new GpsReceiver();
		}
	}

	class GpsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				// The broadcast only says that some provider changed, so the GPS state is queried
				// directly before notifying.
				if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
					LocationManager lm = (LocationManager) GpsMonitor.this.context
							.getSystemService(Context.LOCATION_SERVICE);
					gpsEnabled = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					notifyListeners();
				}
			}
		}
	}

	public boolean getGPSEnabled() {
		return gpsEnabled;
	}

	@Override
	public void onResume() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS can change while paused, when the receiver is unregistered, so the state is read
		// again on resume, before super.onResume() notifies the listeners.
		gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		super.onResume();
	}

	@Override
	protected void notifyListeners() {
		// Every managed listener is cast to GpsListener, so only GpsListener objects may be added.
		for (WeakReference<LauncherListener> wr : listeners) {
			GpsListener l = (GpsListener) wr.get();
			if (l != null)
				l.onGPSChanged(gpsEnabled);
		}
	}
}
