/*
 * Static helpers for scheduling one alarm and for the usage-access permission. The alarm helper
 * schedules a PendingIntent as an alarm clock on newer platforms, and as an elapsed-realtime alarm
 * on older ones. The usage-access helpers check whether the settings screen exists and whether
 * access is granted, and they open that screen. With access granted, usage statistics give the
 * most recently used package.
 */
package com.cysanix.launchersupport.alarmmanagersupport;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AlarmManagerSupport {

	public static void setElapsedRealTimeAlarm(Context context, long timeInMillis, PendingIntent operation) {
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Cancelling first replaces any alarm already set with an equal PendingIntent.
		am.cancel(operation);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Calendar calendar = Calendar.getInstance();
			// The delay is truncated to whole seconds from now: 90500 ms gives 90 seconds, and
			// anything under 1000 ms fires at the current time.
			calendar.add(Calendar.SECOND, (int) (timeInMillis / 1000));
			AlarmManager.AlarmClockInfo info =  new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), operation);
			// The same PendingIntent serves as both the alarm clock's show intent and the
			// operation.
			am.setAlarmClock(info, operation);
		} else {
			// Before Lollipop the delay is added to time since boot, so the alarm wakes the device
			// and is unaffected by wall-clock changes.
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ timeInMillis, operation);
		}
		
	}
	
	/**
	 * True only if at least one activity handles the usage-access settings action.
	 */
	public static boolean isUsageAccessSetting(Context context) {
		boolean ret = false;
		
		Intent usageAccessIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);			
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(usageAccessIntent, PackageManager.MATCH_DEFAULT_ONLY);			
		if(resolveInfo != null && resolveInfo.size() > 0){
			ret = true;
		}
		
		return ret;
	}

	public static boolean checkUsageAccessSetting(Context context) {
		// Only MODE_ALLOWED counts as granted; MODE_DEFAULT and MODE_IGNORED both give false.
		return ((AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}
	
	public static void requestUsageAccessSetting(Activity activity, int requestCode) {
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);

		// A negative request code, such as -1, starts the screen in a new task with no result; 0
		// or above expects a result.
		if (requestCode > -1) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	public static void requestUsageAccessSetting(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
	
	public static String getCurrentTopPackageName(Context context) {
		String packageName = null;

		try {
			UsageStatsManager usm = (UsageStatsManager) context
					.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			// Daily stats are queried for the last 10 seconds (10 × 1000 ms).
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
					time - 1000 * 10, time);
			if (appList != null) {
				SortedMap<Long, UsageStats> map = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : appList) {
					// The map is keyed by last-used time, so apps sharing a timestamp overwrite
					// each other and the later one in the list wins.
					map.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (map != null && !map.isEmpty()) {
					// The greatest key is the most recent use, so its package is returned.
					packageName = map.get(map.lastKey()).getPackageName();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing service, leaves the result null.
			e.printStackTrace();
		}
		
		return packageName;
	}
	
}
