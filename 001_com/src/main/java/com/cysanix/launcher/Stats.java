package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cysanix.launcher.datasource.db.appusagepatterns.AppUsageDatabase;
import com.cysanix.launcher.datasource.db.appusagepatterns.UsageDateLocation;
import com.cysanix.launcher.datasource.db.appusagepatterns.UsageRecord;

/**
 * Records the apps launched from the launcher in the app-usage log (DatabaseProvider, written by
 * DatabaseManagerService), with the time, place and headset state of the launch.
 */
public class Stats {
	private static final String ACTION_ADD = "com.cysanix.launcher.appusagepatterns.action.ADD";
	private static final String INFLOW_CHANNEL = "LAUNCHER";

	private final Context context;

	public Stats(Context context) {
		this.context = context;
	}

	/** Logs a launch of the app that intent starts; an intent with no component is not an app launch. */
	public void recordLaunch(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		String name = component.getClassName();
		try {
			name = pm.getActivityInfo(component, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// The class name stands for the label.
		}
		UsageDateLocation.getLocation(context);
		UsageRecord record = new UsageRecord();
		record.setName(name);
		record.setPackageName(component.getPackageName());
		record.setClassName(component.getClassName());
		record.setDate(UsageDateLocation.getCurrentDate());
		record.setDayOfWeek(UsageDateLocation.getCurrentDayOfWeek());
		record.setTime(UsageDateLocation.getCurrentTime());
		record.setLatitude(UsageDateLocation.getLatitude());
		record.setLongitude(UsageDateLocation.getLongitude());
		record.setIsHeadsetPlug(UsageDateLocation.isHeadsetPlug());
		record.setInflowChannel(INFLOW_CHANNEL);
		AppUsageDatabase.insertDB(context, ACTION_ADD, record);
	}
}
