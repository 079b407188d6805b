/*
 * Builds the quick-setting tiles of a launcher bar, each reading one device setting as a small
 * integer state, changing it, and showing a matching drawable. A tile gets its ImageView and
 * drawables through setters, then onStart registers a broadcast receiver or a ContentObserver and
 * refreshes the icon, and onStop removes it again. Each change callback first redraws the icon
 * through update and then calls notifyListener, so the listener sees the new state. The context
 * and handler given to the constructor are shared by all of a tile's callbacks, and tiles that
 * need write access fall back to a permission dialog shown through a Launcher.
 */
package com.cysanix.launcher.widget;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.ServiceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one SettingTile subclass per setting, plus a static helper that starts activities and
 * reports failure with a toast.
 */
public class SystemSettings
{
	/**
	 * Base tile whose hooks do nothing and whose getState returns 0; subclasses override the hooks
	 * they need and reuse the start, stop and listener logic.
	 */
	public static class SettingTile
	{
		/**
		 * Called after a tile has redrawn its icon in answer to a change reported by the system.
		 */
		public static interface OnReceiverListener
		{
			void onReceive(SettingTile settingTile);
		}

		protected Context context;
		/**
		 * Passed to registerReceiver and to every ContentObserver, so change callbacks are
		 * delivered on this handler's thread.
		 */
		protected Handler handler;
		protected OnReceiverListener receiverListener;
		/**
		 * Keeps register and unregister paired across repeated onStart and onStop calls.
		 */
		protected boolean started;
		protected ImageView imageView;
		/**
		 * Drawables indexed by state; most tiles use index 0 for off and 1 for on, and some need
		 * one entry per step.
		 */
		protected Drawable[] images;

		public SettingTile(Context context, Handler handler)
		{
			this.context = context;
			this.handler = handler;
			this.started = false;
		}

		public void setImageView(ImageView v)
		{
			imageView = v;
		}

		public void setImages(Drawable[] images)
		{
			this.images = images;
		}

		public int getState()
		{
			return 0 ;
		}

		/**
		 * The no-argument form toggles or cycles the setting, while setState(int) asks for a given
		 * state and is a no-op in the base class.
		 */
		public void setState()
		{
		}

		public void setState(int state)
		{
		}

		public void update()
		{
		}

		/**
		 * A second onStart without an onStop does not register twice, but update still runs, so
		 * the icon is redrawn each time.
		 */
		public void onStart()
		{
			if (!started) register();
			started = true;
			update();
		}

		/**
		 * Unregisters only if a register happened, so calling onStop twice or before onStart does
		 * nothing.
		 */
		public void onStop()
		{
			if (started) unregister();
			started = false;
		}

		public void setOnReceiverListener(OnReceiverListener l)
		{
			receiverListener = l;
		}

		protected void notifyListener()
		{
			// No listener set means a change only redraws the icon.
			if (receiverListener != null) receiverListener.onReceive(this);
		}

		protected void register()
		{
		}

		protected void unregister()
		{
		}

		// Asks the user to grant the permission to write system settings.
		protected void showWriteSettingsDialog()
		{
			// The context must be a Launcher here, otherwise the cast throws ClassCastException.
			String message = context.getResources().getString(R.string.launcher_bar_auto_rotation_request_write_settings);
			final Launcher launcher = (Launcher)context;
			ConfirmDialog dialog = new ConfirmDialog(launcher, message);
			dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
			{
				@Override
				public void onConfirm(boolean check)
				{
					// The write-settings request, with request code 100, is only made when the
					// dialog reports a true flag; otherwise the setting stays untouched.
					if (check) CompatibilitySupport.requestWriteSettings(launcher, 100);
				}
			});
			dialog.show();
		}
	}

	public static class WifiSetting extends SettingTile
	{
		public WifiSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		/**
		 * Only WIFI_STATE_ENABLED reads as 1; the enabling, disabling and unknown states all read
		 * as 0.
		 */
		public int getState()
		{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			return wm != null && WifiManager.WIFI_STATE_ENABLED == wm.getWifiState() ? 1 : 0 ;
		}

		public void setState()
		{
			final WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) return;

			// The Wi-Fi state is read on the calling thread before the task starts, so the task
			// acts on that snapshot.
			final int wifiState = wm.getWifiState();
			// setWifiEnabled runs on an AsyncTask worker; the icon is redrawn later, when the
			// state-change broadcast arrives, not here.
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// While Wi-Fi is enabling, disabling or unknown, neither branch matches and
					// nothing is changed.
					if (wifiState == WifiManager.WIFI_STATE_DISABLED) wm.setWifiEnabled(true);
					else if (wifiState == WifiManager.WIFI_STATE_ENABLED) wm.setWifiEnabled(false);
					return null;
				}
			}.execute();
		}

		@Override
		public void setState(int state)
		{
			final WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) return;

			final int wifiState = wm.getWifiState();
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// State 0 turns Wi-Fi off and any other value turns it on; for example
					// setState(2) with Wi-Fi disabled enables it, and Wi-Fi in a transitional
					// state is left alone.
					if (state == 0 && wifiState == WifiManager.WIFI_STATE_ENABLED) wm.setWifiEnabled(false);
					else if (state != 0 && wifiState == WifiManager.WIFI_STATE_DISABLED) wm.setWifiEnabled(true);
					return null;
				}
			}.execute();
		}

		public void update()
		{
			// The else binds to the inner if, so null images skip drawing entirely, state 1 shows
			// images[1], and state 0 shows images[0].
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// The receiver is registered with no permission and runs on the tile's handler.
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			context.unregisterReceiver(receiver);
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class BluetoothSetting extends SettingTile
	{
		public BluetoothSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		public int getState()
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A device with no Bluetooth adapter reads as 0.
			return adapter != null && adapter.isEnabled() ? 1 : 0 ;
		}

		public void setState()
		{
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null)
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						// isEnabled is read on the worker thread when the task runs, so the toggle
						// follows the state at that moment, not at the time of the call.
						if (adapter.isEnabled()) adapter.disable();
						else adapter.enable();
						return null;
					}
				}.execute();
			}
		}

		@Override
		public void setState(final int state)
		{
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null)
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						// The adapter is only switched when it differs from the requested state; 0
						// means off and any other value means on.
						if (state == 0 && adapter.isEnabled()) adapter.disable();
						else if (state != 0 && !adapter.isEnabled()) adapter.enable();
						return null;
					}
				}.execute();
			}
		}

		public void update()
		{
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			context.unregisterReceiver(receiver);
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class LocationSetting extends SettingTile
	{
		public LocationSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		public int getState()
		{
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is checked, so location served by other providers alone reads
			// as 0.
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0 ;
		}

		public void setState()
		{
			// Location is not switched directly; the system location settings screen is opened
			// instead.
			final Intent locationOpts = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity.
			locationOpts.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(locationOpts);
		}

		public void update()
		{
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			// PROVIDERS_CHANGED_ACTION fires when any location provider is switched, and update
			// then re-reads the GPS provider.
			filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			context.unregisterReceiver(receiver);
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class RingerModeSetting extends SettingTile
	{
		public RingerModeSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		// With three images the state is the ringer mode itself, otherwise 1 means normal ringing.
		public int getState()
		{
			AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// The AudioManager ringer constants are silent 0, vibrate 1 and normal 2, so in
			// three-image mode the state is also the image index.
			if (images == null || images.length != 3) return manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 1 : 0;
			return manager.getRingerMode();
		}

		public void setState()
		{
			AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// In two-state mode, normal ringing switches to silent, and vibrate or silent both
			// switch to normal.
			if (images == null || images.length != 3) manager.setRingerMode(getState() == 1 ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
			else
			{
				int state = getState();
				// Cycles normal to vibrate, vibrate to silent, and silent back to normal.
				manager.setRingerMode(state == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE : state == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
			}
		}

		public void update()
		{
			if (images == null) return;
			if (images.length == 3)
			{
				int state = getState();
				// images[2] is normal, images[1] is vibrate and images[0] is silent, which matches
				// the raw ringer values.
				if (state == AudioManager.RINGER_MODE_NORMAL) imageView.setImageDrawable(images[2]);
				else if (state == AudioManager.RINGER_MODE_VIBRATE) imageView.setImageDrawable(images[1]);
				else imageView.setImageDrawable(images[0]);
			}
			else
			{
				if (getState() == 1 ) imageView.setImageDrawable(images[1]);
				else imageView.setImageDrawable(images[0]);
			}
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			// The broadcast arrives whatever changed the ringer, this tile included, so setState
			// needs no redraw of its own.
			filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			context.unregisterReceiver(receiver);
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class AutoRotateSetting extends SettingTile
	{
		public AutoRotateSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		public int getState()
		{
			// Returns the raw setting value, with 0 when the setting is absent; update treats only
			// 1 as on.
			return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		}

		public void setState()
		{
			// Without write permission the dialog is shown and the setting is left as it is; the
			// observer redraws the icon once the new value is written.
			if ( !CompatibilitySupport.canWriteSettings( context ) )
				showWriteSettingsDialog();
			else
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, getState() == 0 ? 1 : 0);
		}

		@Override
		public void setState(int state)
		{
			int current = getState();
			// Unlike the toggle, this form does not check write permission first, and it writes
			// only when the current state differs.
			if (state == 0 && current != 0) Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			else if (state != 0 && current == 0) Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		}

		public void update()
		{
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			// A new observer is created on each register and dropped on unregister, so each start
			// uses its own registration.
			observer = new AutoRotateObserver(handler);
			observer.register();
		}

		protected void unregister()
		{
			observer.unregister();
			observer = null;
		}

		private AutoRotateObserver observer = null;

		public class AutoRotateObserver extends ContentObserver
		{
			AutoRotateObserver(Handler handler)
			{
				super(handler);
			}

			void register()
			{
				// Passing false for descendants limits notifications to this exact setting URI.
				context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
			}

			void unregister()
			{
				context.getContentResolver().unregisterContentObserver(this);
			}

			@Override
			public void onChange(boolean selfChange)
			{
				// Runs on the tile's handler for any change to the setting, including ones this
				// tile wrote.
				update();
				notifyListener();
			}
		}
	}

	public static class SyncSetting extends SettingTile
	{
		public SyncSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		public int getState()
		{
			// Reads the global auto-sync flag shared by all accounts.
			return ContentResolver.getMasterSyncAutomatically() ? 1 : 0 ;
		}

		public void setState()
		{
			new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					// Both the read and the write happen on the worker, so the toggle uses the
					// value current when the task runs.
					ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// onPostExecute runs on the UI thread, so the icon is redrawn there; the
					// Boolean result plays no part in the redraw.
					refreshIcon(result);
				}

				protected void refreshIcon(Boolean result)
				{
					update();
				}
			}.execute();
		}

		@Override
		public void setState(final int state)
		{
			int current = getState();
			final boolean enable;
			// Returns early when the flag already matches, so no task is started; 0 means off and
			// any other value means on.
			if (state == 0 && current != 0) enable = false;
			else if (state != 0 && current == 0) enable = true;
			else return;

			new AsyncTask<Boolean, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Boolean... params)
				{
					// params[0] is the enable value handed to execute.
					ContentResolver.setMasterSyncAutomatically(params[0]);
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					refreshIcon(result);
				}

				protected void refreshIcon(Boolean result)
				{
					update();
				}
			}.execute(enable);
		}

		public void update()
		{
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			// The receiver listens for this action string given as a literal.
			filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			try
			{
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; that case is caught and only its stack trace is printed.
				context.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class ScreenTimeoutSetting extends SettingTile
	{
		/**
		 * Selects which timeout table the constructor uses; any step other than STEP_6 uses the
		 * default table.
		 */
		public final static int STEP_DEFAULT = 0;
		public final static int STEP_6 = 1;

		/**
		 * Timeouts in milliseconds: 15 s, 30 s, 1 min, 5 min and 10 min; the STEP_6 table adds 5 s
		 * in front.
		 */
		private int[] defaultTimeouts = new int[] { 15000, 30000, 60000, 5*60000, 10*60000 };
		private int[] step6Timeouts = new int[] { 5000, 15000, 30000, 60000, 5*60000, 10*60000 };
		private final int[] timeouts;

		public ScreenTimeoutSetting(Context context, Handler handler)
		{
			this(context, handler, STEP_DEFAULT);
		}

		public ScreenTimeoutSetting(Context context, Handler handler, int step)
		{
			super(context, handler);
			this.timeouts = (step == STEP_6 ? step6Timeouts : defaultTimeouts);
		}

		// Index of the first step that covers the current timeout, 0 if none does.
		public int getState()
		{
			// If the setting is missing, timeout stays 0 and the result is index 0; for example
			// 45000 ms with the default table first fits under 60000, giving index 2.
			int timeout = 0;
			try {
				timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			}
			catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < timeouts.length; i++)
				if (timeout <= timeouts[i]) return i;
			return 0;
		}

		@Override
		public void setState()
		{
			if ( !CompatibilitySupport.canWriteSettings( (Launcher) context ) )
				showWriteSettingsDialog();
			else {
				try {
					// Advances to the next step and wraps around; for example index 4 (10 min) in
					// the default table becomes index 0 (15 s).
					int timeout = timeouts[(getState() + 1)%timeouts.length];
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
					// update is called here directly, so the icon changes at once, and the
					// observer later redraws it again.
					update();
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void setState(int state)
		{
			try
			{
				int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				// An out-of-range state throws ArrayIndexOutOfBoundsException, which the general
				// catch swallows, so nothing is written; a missing setting likewise writes
				// nothing.
				int changedTimeout = timeouts[state];
				if (timeout != changedTimeout)
				{
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, changedTimeout);
					update();
				}
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void update()
		{
			if (images == null) return;
			int state = getState();
			// images needs one drawable per entry of the chosen timeout table, since the state is
			// used as the index directly.
			imageView.setImageDrawable(images[state]);
		}

		@Override
		protected void register()
		{
			observer = new ScreenTimeoutObserver(handler);
			observer.register();
		}

		@Override
		protected void unregister()
		{
			observer.unregister();
			observer = null;
		}

		private ScreenTimeoutObserver observer = null;

		public class ScreenTimeoutObserver extends ContentObserver
		{
			ScreenTimeoutObserver(Handler handler)
			{
				super(handler);
			}

			void register()
			{
				context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), false, this);
			}

			void unregister()
			{
				context.getContentResolver().unregisterContentObserver(this);
			}

			@Override
			public void onChange(boolean selfChange)
			{
				update();
				notifyListener();
			}
		}
	}

	public static class BrightnessSetting extends SettingTile
	{
		/**
		 * Brightness values on the 0 to 255 scale used by Settings.System.SCREEN_BRIGHTNESS.
		 */
		public static final int MINIMUM_BACKLIGHT = 10;
		public static final int DEFAULT_BACKLIGHT = 102;
		public static final int MAXIMUM_BACKLIGHT = 255;
		public final static int STEP_DEFAULT = 0;
		public final static int STEP_5 = 1;

		private final int[] defaultLevels = new int[] { MINIMUM_BACKLIGHT, DEFAULT_BACKLIGHT, MAXIMUM_BACKLIGHT };
		private final int[] step5Levels = new int[] { 10, 38, 127, 255 };
		private final int[] levels;

		public BrightnessSetting(Context context, Handler handler)
		{
			this(context, handler, STEP_DEFAULT);
		}

		public BrightnessSetting(final Context context, Handler handler, int step)
		{
			super(context, handler);
			// Any step other than STEP_5 uses the three default levels 10, 102 and 255.
			this.levels = (step == STEP_5 ? step5Levels : defaultLevels);
		}

		// State -1 stands for automatic brightness.
		public int convertBrightnessToState()
		{
			if ( isAutoBrightnessMode( context ) ) return -1;
			int level = readScreenBrightness( context );
			// Picks the first level at or above the current brightness; with the default levels,
			// 50 gives 1 and 200 gives 2, and a failed read yields 0 and so gives index 0.
			for (int i = 0; i < levels.length; i++)
				if (level <= levels[i])
					return i;
			return -1;
		}

		public int convertStateToBrightness(int state)
		{
			// -1 and any index past the last level both map to -1, which setState treats as
			// automatic mode.
			return state == -1 || state >= levels.length ? -1 : levels[state];
		}

		@Override
		public int getState()
		{
			return convertBrightnessToState();
		}

		private int readScreenBrightness( Context context )
		{
			int brightness = 0;
			try {
				// The setting is only read once the power service binder is obtained; without it,
				// or on any exception, the result is 0.
				IPowerManager power = IPowerManager.Stub.asInterface( ServiceManager.getService( "power" ) );
				if ( power != null ) {
					brightness = Settings.System.getInt( context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS );
				}
			}
			catch ( Exception e ) {
			}
			return brightness;
		}

		private boolean isAutoBrightnessMode( Context context )
		{
			try {
				IPowerManager power = IPowerManager.Stub.asInterface( ServiceManager.getService( "power" ) );
				// Any failure, including a missing mode setting, counts as manual brightness.
				if ( power != null )
					return ( Settings.System.getInt( context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC );
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void setState()
		{
			if ( !CompatibilitySupport.canWriteSettings( context ) )
				showWriteSettingsDialog();
			else {
				// Cycles automatic (-1) to 0, then up through the levels, and past the last one
				// back to automatic; with the default levels, index 2 gives 3, which becomes -1.
				int state = convertBrightnessToState() + 1;
				setState( state >= levels.length ? -1 : state );
			}
		}

		@Override
		public void setState(int state)
		{
			try {
				Context context = this.context;
				ContentResolver cr = null;
				final IPowerManager power = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
				if (power != null)
				{
					cr = context.getContentResolver();
					boolean sync = false;
					// getInt without a default throws SettingNotFoundException when the setting is
					// missing, so the catch below skips both the write and the update.
					int basic = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
					int mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
					int level = convertStateToBrightness(state);

					// A level of -1 selects automatic mode; any real level selects manual mode.
					int newMode = (level == -1 ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					if (mode != newMode)
					{
						sync = true;
						mode = newMode;
					}
					// In automatic mode the stored manual brightness is kept as it is.
					if (newMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && level != basic)
					{
						sync = true;
						basic = level;
					}
					// When neither mode nor level differs, the method returns before writing
					// anything and before update.
					if ( !sync ) return;
					// The mode is written first, so a manual level is written only after manual
					// mode is in place.
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
					if ( newMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL ) {
						Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, basic);
						// BrightnessActivity is started with the plain context only after a manual
						// level has been written.
						Intent i = new Intent( context, BrightnessActivity.class );
						context.startActivity( i );
					}
				}
				// Also reached when the power service is unavailable, in which case only the icon
				// is redrawn.
				update();
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void update()
		{
			if (images == null) return;
			int state = getState();
			// The images are shifted by one: images[0] is automatic and images[i + 1] is level i,
			// so the STEP_5 table needs five drawables.
			imageView.setImageDrawable(images[state + 1]);
		}

		@Override
		protected void register()
		{
			observer = new BrightnessObserver(handler);
			observer.register();
		}

		@Override
		protected void unregister()
		{
			observer.unregister();
			observer = null;
		}

		private BrightnessObserver observer = null;

		public class BrightnessObserver extends ContentObserver
		{
			BrightnessObserver(Handler handler)
			{
				super(handler);
			}

			void register()
			{
				ContentResolver cr = context.getContentResolver();
				// One observer watches both brightness and mode, and a single
				// unregisterContentObserver call removes both registrations.
				cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
				cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
			}

			void unregister()
			{
				context.getContentResolver().unregisterContentObserver(this);
			}

			@Override
			public void onChange(boolean selfChange)
			{
				update();
				notifyListener();
			}
		}
	}

	public static class AirplaneModeSetting extends SettingTile
	{
		public AirplaneModeSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		public int getState()
		{
			// Any nonzero stored value counts as airplane mode on.
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0 ? 1 : 0 ;
		}

		// Up to Jelly Bean the setting can be toggled directly, later only through the system settings screen.
		public void setState()
		{
			// This is the value to write, the inverse of the current state.
			int state = getState() != 0 ? 0 : 1;
			if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				// Up to Jelly Bean the flag is written and ACTION_AIRPLANE_MODE_CHANGED is sent by
				// hand, with a boolean "state" extra carrying the new mode.
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", state != 0);
				context.sendBroadcast(intent);
			}
			else
			{
				// BatteryInfoActivity is instantiated only to build the intent; a null intent
				// means no screen is opened.
				BatteryInfoActivity controller = new BatteryInfoActivity();
				Intent intent = controller.airplaneModeSetting();
				if ( intent != null ) SystemSettings.startActivitySafely( context, intent, "AirplaneSetting" );
			}
		}

		public void update()
		{
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		protected void register()
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			context.registerReceiver(receiver, filter, null , handler);
		}

		protected void unregister()
		{
			context.unregisterReceiver(receiver);
		}

		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
				{
					update();
					notifyListener();
				}
			}
		};
	}

	public static class TetheringSetting extends SettingTile
	{
		/**
		 * Requests the Bluetooth PAN proxy at once and sets panRequested, so register does not
		 * request it again until unregister clears the flag. The three interface-name regex tables
		 * are read from ConnectivityManager only once.
		 */
		TetheringSetting(Context context, Handler handler)
		{
			super(context, handler);

			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null)
			{
				panRequested = true;
				adapter.getProfileProxy(context.getApplicationContext(), profileListener, BluetoothProfile.PAN);
			}
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			usbRegexes = cm.getTetherableUsbRegexs();
			wifiRegexes = cm.getTetherableWifiRegexs();
			bluetoothRegexes = cm.getTetherableBluetoothRegexs();
		}

		@Override
		public int getState()
		{
			return isTethering() ? 1 : 0 ;
		}


		// Opens the tethering settings, falling back to the settings fragment and then to the main settings.
		public void setState()
		{
			Intent intent = new Intent( Intent.ACTION_MAIN );
			intent.setClassName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity");
			// The explicit tether settings activity is tried first; any exception, such as the
			// activity being absent, falls through to the next attempt.
			try {
				context.startActivity(intent);
			}
			catch (Exception e) {
				intent = new Intent( Intent.ACTION_MAIN );
				intent.setClassName("com.android.settings", "com.android.settings.Settings");
				// The ":android:show_fragment" extra asks the main Settings activity to open the
				// tether fragment directly.
				intent.putExtra(":android:show_fragment", "com.android.settings.TetherSettings");
				try {
					context.startActivity(intent);
				}
				catch (Exception ex) {
					intent = new Intent( Settings.ACTION_SETTINGS );
					// As the last fallback the general settings screen is opened, and a toast
					// reports failure.
					SystemSettings.startActivitySafely(context, intent, "TetheringSetting");
				}
			}
		}






		public void update()
		{
			// Re-queries ConnectivityManager and the PAN proxy through getState on each call.
			if (images != null) if (getState() == 1 ) imageView.setImageDrawable(images[1]);
			else imageView.setImageDrawable(images[0]);
		}

		@Override
		protected void register()
		{
			Context context = this.context;
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A proxy is requested again only after unregister has cleared panRequested.
			if (adapter != null && !panRequested)
			{
				panRequested = true;
				adapter.getProfileProxy(context.getApplicationContext(), profileListener, BluetoothProfile.PAN);
			}
			tetherReceiver = new TetherChangeReceiver();
			IntentFilter filter = new IntentFilter( ConnectivityManager.ACTION_TETHER_STATE_CHANGED );
			// registerReceiver returns the last sticky tether broadcast, if any, which is replayed
			// at the end of this method.
			Intent intent = context.registerReceiver( tetherReceiver, filter );

			filter = new IntentFilter();
			filter.addAction(UsbManager.ACTION_USB_STATE);
			// The same receiver is registered under several filters, and the single
			// unregisterReceiver call in unregister removes all of them.
			context.registerReceiver(tetherReceiver, filter);

			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_UNSHARED);
			// Media shared and unshared intents carry a file URI, and an intent with data only
			// matches a filter that names its scheme.
			filter.addDataScheme("file");
			context.registerReceiver(tetherReceiver, filter);

			filter = new IntentFilter();
			filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
			context.registerReceiver(tetherReceiver, filter);

			filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			context.registerReceiver(tetherReceiver, filter);

			// Apply the sticky tether state right away.
			if (intent != null)
				tetherReceiver.onReceive(context, intent);
		}

		@Override
		protected void unregister()
		{
			context.unregisterReceiver( tetherReceiver );
			tetherReceiver = null;
			// Clearing panRequested first means a proxy that connects after this point is closed
			// in onServiceConnected instead of being kept.
			panRequested = false;
			// getAndSet takes the proxy out atomically, so it is closed once and is no longer seen
			// by isBluetoothTetheringOn.
			BluetoothPan pan = btPan.getAndSet(null);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && pan != null) adapter.closeProfileProxy(BluetoothProfile.PAN, pan);
		}


		/**
		 * Interface-name patterns for USB, Wi-Fi and Bluetooth tethering, read once in the
		 * constructor.
		 */
		private String[] usbRegexes;
		private String[] wifiRegexes;
		private String[] bluetoothRegexes;

		/**
		 * Set by the profile listener and read by isBluetoothTetheringOn, and swapped out
		 * atomically in unregister.
		 */
		private AtomicReference<BluetoothPan> btPan = new AtomicReference<BluetoothPan>();
		private BroadcastReceiver tetherReceiver;
		private boolean panRequested = false;
		private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener()
		{
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy)
			{
				// A proxy that arrives after unregister is closed at once instead of being stored.
				if (!panRequested)
				{
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter != null) adapter.closeProfileProxy(BluetoothProfile.PAN, proxy);
					return;
				}
				btPan.set((BluetoothPan) proxy);
			}

			@Override
			public void onServiceDisconnected(int profile)
			{
				btPan.set(null);
			}
		};

		private boolean isTethering()
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			String[] available = cm.getTetherableIfaces();
			String[] tethered = cm.getTetheredIfaces();
			String[] errored = cm.getTetheringErroredIfaces();
			return isTetheringActive( available, tethered, errored );
		}

		private boolean isTetheringActive( String[] available, String[] active, String[] errored )
		{
			// Any one active path is enough; the Wi-Fi and USB checks match only the active
			// interface names, and Bluetooth asks the PAN proxy instead.
			return ( matchesWifiRegexes( available, active, errored ) || matchesUsbRegexes( available, active, errored ) || isBluetoothTetheringOn( available, active, errored ) );
		}

		private boolean matchesWifiRegexes( Object[] available, Object[] active, Object[] errored )
		{
			boolean matches = false;
			for ( Object o : active ) {
				String monoActive = (String)o;
				for (String regex : wifiRegexes) {
					// matches() needs the whole name to fit the regex, and |= keeps looping over
					// all pairs instead of stopping at the first hit.
					matches |= monoActive.matches( regex );
				}
			}
			return matches;
		}

		private boolean matchesUsbRegexes( String[] available, String[] active, String[] errored )
		{
			boolean matches = false;
			for ( String monoActive : active ) {
				for (String regex : usbRegexes) {
					matches |= monoActive.matches( regex );
				}
			}
			return matches;
		}

		private boolean isBluetoothTetheringOn( String[] available, String[] active, String[] errored )
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}
			int btState = bluetoothAdapter.getState();
			// A Bluetooth adapter that is turning on or off counts as not tethering.
			if ((btState == BluetoothAdapter.STATE_TURNING_ON) || (btState == BluetoothAdapter.STATE_TURNING_OFF)) {
				return false;
			}
			BluetoothPan bluetoothPan = btPan.get();
			// Bluetooth tethering is only reported when the adapter is on and the PAN proxy has
			// connected.
			if ((btState == BluetoothAdapter.STATE_ON) && (bluetoothPan != null)) {
				try {
					if (bluetoothPan.isTetheringOn())
						return true;
				}
				catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
			return false;
		}

		public class TetherChangeReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context content, Intent intent)
			{
				String action = intent.getAction();
				if (ConnectivityManager.ACTION_TETHER_STATE_CHANGED.equals(action))
				{
					// The tether state is taken from the broadcast's three interface lists instead
					// of a fresh query, and all three extras are expected to be present.
					ArrayList<String> available = intent.getStringArrayListExtra("availableArray");
					ArrayList<String> active = intent.getStringArrayListExtra("activeArray");
					ArrayList<String> errored = intent.getStringArrayListExtra("erroredArray");
					boolean isTethering = isTetheringActive( stringListToArray( available ), stringListToArray( active ), stringListToArray( errored ) );
					// Uses the same 0 and 1 image mapping as update, drawing directly from the
					// broadcast's lists.
					if (images != null) imageView.setImageDrawable(images[isTethering ? 1 : 0]);
					notifyListener();
				}
				else if (Intent.ACTION_MEDIA_SHARED.equals(action))
				{
					// The other actions carry no tether lists, so update re-queries the current
					// state.
					update();
					notifyListener();
				}
				else if (Intent.ACTION_MEDIA_UNSHARED.equals(action))
				{
					update();
					notifyListener();
				}
				else if (UsbManager.ACTION_USB_STATE.equals(action))
				{
					update();
					notifyListener();
				}
				else if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) )
				{
					update();
					notifyListener();
				}
				else if ( WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals( action ) )
				{
					update();
					notifyListener();
				}
				else if ( Intent.ACTION_AIRPLANE_MODE_CHANGED.equals( action ) )
				{
					update();
					notifyListener();
				}
			}

			private String[] stringListToArray( ArrayList<String> strings )
			{
				// Converts a list to an array of matching size so it fits the String[] parameters
				// of isTetheringActive.
				String[] result = new String[strings.size()];
				return strings.toArray( result );
			}
		}
	}

	public static class MobileDataSetting extends SettingTile
	{
		public MobileDataSetting(Context context, Handler handler)
		{
			super(context, handler);
		}

		// Mobile data can only be read and toggled before Lollipop.
		public int getState()
		{
			// From API 21 on this tile always reads 0, and its setters, update, register and
			// unregister do nothing.
			if ( Build.VERSION.SDK_INT < 21 ) {
				try {
					Object instance = context.getSystemService( Context.CONNECTIVITY_SERVICE );
					ConnectivityManager manager = (ConnectivityManager) instance;
					return manager.getMobileDataEnabled() ? 1 : 0 ;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		public void setState()
		{
			if ( Build.VERSION.SDK_INT < 21 ) {
				try {
					Object instance = context.getSystemService( Context.CONNECTIVITY_SERVICE );
					ConnectivityManager manager = (ConnectivityManager) instance;
					// setMobileDataEnabled is called by reflection with the inverse of the current
					// value; any failure only prints a stack trace.
					ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(manager, !manager.getMobileDataEnabled());
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void setState(int state)
		{
			if ( Build.VERSION.SDK_INT < 21 ) {
				int currentState = getState();
				final boolean enable;
				// 0 means off and any other value means on; when the data state already matches,
				// the method returns without the reflective call.
				if (state == 0 && currentState != 0) enable = false;
				else if (state != 0 && currentState == 0) enable = true;
				else return;

				try {
					Object instance = context.getSystemService( Context.CONNECTIVITY_SERVICE );
					ConnectivityManager manager = (ConnectivityManager) instance;
					ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(manager, enable);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
		}

		public void update()
		{
			if ( Build.VERSION.SDK_INT < 21 ) {
				if (images == null) return;
				int state = getState();
				// images is indexed by the 0 or 1 state.
				imageView.setImageDrawable(images[state]);
			}
		}

		@Override
		protected void register()
		{
			if ( Build.VERSION.SDK_INT < 21 ) {
				observer = new MobileDataObserver(handler);
				observer.register();
			}
		}

		@Override
		protected void unregister()
		{
			if ( Build.VERSION.SDK_INT < 21 ) {
				// Guarded by the same API check as register, so the observer exists whenever this
				// runs after a register.
				observer.unregister();
				observer = null;
			}
		}

		private MobileDataObserver observer = null;

		public class MobileDataObserver extends ContentObserver
		{
			MobileDataObserver(Handler handler)
			{
				super(handler);
			}

			void register()
			{
				// Watches the "mobile_data" key in Settings.Secure.
				context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, this);
			}

			void unregister()
			{
				context.getContentResolver().unregisterContentObserver(this);
			}

			@Override
			public void onChange(boolean selfChange)
			{
				update();
				notifyListener();
			}
		}
	}

	/**
	 * Returns true once the activity has started; on any exception it shows the activity-not-found
	 * toast, prints the trace and returns false.
	 */
	public static boolean startActivitySafely( Context context, Intent intent, Object tag )
	{
		try {
			context.startActivity(intent);
			return true;
		}
		catch (Exception e) {
			Utilities.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return false;
		}
	}
}
