/*
 * Tracks the Bluetooth adapter's on/off state as a process-wide singleton built by initialize(),
 * which must run before getInstance(). The constructor reads the current state and prepares a
 * filter for adapter state-change broadcasts, but builds the receiver only when the device has a
 * default adapter. onResume() re-reads the state and then defers to the parent. Each accepted
 * broadcast stores the new state and pushes it to every live, weakly held listener.
 */
package com.cysanix.launcher.widget;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;

public class BluetoothMonitor extends LauncherMonitor {

	public static final String TAG = "BluetoothMonitor";
	public static boolean DEBUG = false;
	
	private static LauncherMonitor instance = null;
	
	public static BluetoothMonitor getInstance() {
		if (instance == null) {
			throw new RuntimeException("BluetoothMonitor.initialize() must be called from Application.onCreate()");
		}
		return (BluetoothMonitor)instance;
	}

	public static void initialize(Application application) {
		if (application != null) {
			instance = new BluetoothMonitor(application);
		} else {
			instance = new LauncherMonitor.NoOpMonitor();
		}
	}
	
	/**
	 * Holds a BluetoothAdapter state constant; it stays at the int default 0 when there is no
	 * default adapter.
	 */
	private int bluetoothState;
	
	private BluetoothMonitor(Context context) {
		super(context);
		
		if (DEBUG) LauncherLog.debug(TAG, "Created with " + context);
		if (this.context != null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				receiver = new BluetoothStateReceiver();
				bluetoothState = adapter.getState();
			}
		}
	}
	
	public int getBluetoothState() {
		return bluetoothState;
	}
	
	/**
	 * Refreshes the state first, so the value is current before the parent's resume logic runs and
	 * changes made while paused are not missed.
	 */
	@Override
	public void onResume() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			bluetoothState = adapter.getState();
		}

		super.onResume();
	}
	
	class BluetoothStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				
				if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					
					// Only the four adapter states are accepted; a missing extra yields
					// Integer.MIN_VALUE and falls through without updating or notifying.
					switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
					case BluetoothAdapter.STATE_OFF:
					case BluetoothAdapter.STATE_ON:
					case BluetoothAdapter.STATE_TURNING_OFF:
					case BluetoothAdapter.STATE_TURNING_ON:
						bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
						notifyListeners();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void notifyListeners() {
		
		for (WeakReference<LauncherListener> ref : listeners) {
			
			// Every registered listener must implement BluetoothListener, since each referent is
			// cast before use; cleared references are skipped.
			BluetoothListener listener = (BluetoothListener)ref.get();
			
			if (listener != null) {
				listener.onBluetoothChanged(bluetoothState);
			}
		}
	}
	
	public interface BluetoothListener extends LauncherListener {

		void onBluetoothChanged(int state);
	}
}
