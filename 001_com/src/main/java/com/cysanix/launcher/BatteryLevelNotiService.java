/*
 * Watches battery-changed broadcasts while it runs. When the device is unplugged and the computed
 * percent newly becomes exactly 25 or 50, it starts the battery notification service with that
 * percent. The last percent is kept in batteryLevel, starting at -1, so a repeated broadcast at
 * the same percent starts nothing.
 */
package com.cysanix.launcher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

public class BatteryLevelNotiService extends Service {

	private int batteryLevel = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		registerReceiver(batteryReceiver, intentFilter);

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
	}

	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
				int priviousLevel = BatteryLevelNotiService.this.batteryLevel;
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int plugged = intent.getIntExtra("plugged", 0);

				// The percent uses integer division: a level of 127 on a scale of 255 gives 12700
				// / 255 = 49.
				BatteryLevelNotiService.this.batteryLevel = (level * 100) / scale;
				// Because batteryLevel starts at -1, a first broadcast that is already at 25 or 50
				// also counts. On Android M and later nothing is started without the overlay
				// permission, because the notification service adds a window over other apps.
				if (plugged == 0 && priviousLevel != BatteryLevelNotiService.this.batteryLevel
						&& (BatteryLevelNotiService.this.batteryLevel == 25 || BatteryLevelNotiService.this.batteryLevel == 50)) {
					// Marshmallow 에서의 오버레이 권한 확인
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CompatibilitySupport.canDrawOverlays(context)) return;
					Intent batteryIntent = new Intent("com.cysanix.launcher.BatteryNotificationService");
					// A service intent must name its package from Android 5 on.
					batteryIntent.setPackage(context.getPackageName());
					batteryIntent.putExtra("BatteryNotiLevel", batteryLevel);
					startService(batteryIntent);
				}
			}
		}
	};

}
