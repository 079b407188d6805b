/*
 * Starts BatteryUsageManageService when the device finishes booting or when this app is updated.
 * Package add and remove broadcasts are only logged.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.launcher.oneshot.helper.Logger2;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger2.info("BootReceiver action : " + action);
		if (action != null) {
			if (action.equals("android.intent.action.BOOT_COMPLETED")) {
				//부팅시 앱사용시간 서비스 가동
				startUsageService( context );

			} else if (action.equals("android.intent.action.PACKAGE_REMOVED") || action.equals("android.intent.action.PACKAGE_ADDED")) {
				// nothing to do for package add / remove


			} else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
				String dataStr = intent.getDataString();
				Logger2.info("intent.getDataString() : " + dataStr);
				// PACKAGE_REPLACED arrives for any updated app, so the data string (a package:
				// URI) is checked by substring. Any package name containing the launcher prefix
				// matches.
				if(dataStr.contains("com.cysanix.launcher")){
					startUsageService(context );
				}

			}else if(action.equals("android.intent.action.MY_PACKAGE_REPLACED")){
				startUsageService(context);

			}
		}
	}

	/**
	 * startService is called again on each matching broadcast, not just once per process.
	 */
	private void startUsageService(Context context) {
		Intent usage = new Intent(context, BatteryUsageManageService.class);
		context.startService(usage);
	}
}
