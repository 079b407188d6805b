/*
 * Once per calendar day, when its broadcast arrives, buckets the usage time stored under
 * PREF_KEY_USED_TIME into a category, logs it as an event, clears the stored time and schedules
 * itself again about a day later. The last handled month and day are kept in the LP_USED_TIME
 * preferences, so repeated broadcasts on the same date do nothing. On the very first run the
 * stored date is 0, so the date and alarm are set up but no event is logged.
 */
package com.cysanix.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LauncherVisibleTimeRecorder extends BroadcastReceiver{
	public static final String PREF_KEY_USED_TIME = "LAUNCHER_USED_TIME";
	public static final String PREF_USED_TIME = "LP_USED_TIME";
	@Override
	public void onReceive(Context context, Intent intent) {
		int month = Calendar.getInstance().get(Calendar.MONTH)+1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		SharedPreferences pref = context.getSharedPreferences(PREF_USED_TIME, Context.MODE_PRIVATE);
		int prevMonth = pref.getInt("MONTH", 0);
		int prevDay = pref.getInt("DAY", 0);
		
		// Only month and day are compared, so any broadcast on a new date runs the body.
		if(month != prevMonth || day != prevDay){
			// With nothing stored the default 1 ms gives hour 0, min 0, sec 0, so the category is
			// LESS_10S.
			long usedTime = pref.getLong(PREF_KEY_USED_TIME, 1);
			long now = SystemClock.uptimeMillis();
			String category = "";
			
			// Example: 3,725,500 ms gives hour 1, min 2 (from 125,500 ms left), sec 5 (from 5,500
			// ms left) and millSec 500.
			long hour = TimeUnit.MILLISECONDS.toHours(usedTime);
			long min = 0;
			long sec = 0;
			long millSec = 0;
			if(hour > 0){
				min = TimeUnit.MILLISECONDS.toMinutes(usedTime - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(usedTime)));
			}else{
				min = TimeUnit.MILLISECONDS.toMinutes(usedTime);
			}
			if(min > 0){
				sec = TimeUnit.MILLISECONDS.toSeconds(usedTime - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(usedTime)));
			}else{
				sec = TimeUnit.MILLISECONDS.toSeconds(usedTime);
			}
			if(sec > 0){
				millSec = TimeUnit.MILLISECONDS.toMillis(usedTime - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(usedTime)));
			}
			
			// Only the largest nonzero unit picks the bucket, so the example above is 1H
			// regardless of its minutes.
			if(hour > 0){
				if(hour >3){
					category = "MORE_3H";
				}else if(hour == 3){
					category = "3H";
				}else if(hour >= 2){
					category = "2H";
				}else if(hour >= 1){
					category = "1H";
				}
			}else if(min > 0){
				if(min >= 50){
					category = "50M";
				}else if(min >= 30){
					category = "30M";
				}else if(min >= 15){
					category = "15M";
				}else if(min >= 10){
					category = "10M";
				}else if(min >= 5){
					category = "5M";
				}else if(min >= 3){
					category = "3M";
				}else if(min >= 1){
					category = "1M";
				}				
			}else{
				if(sec >= 30){
					category = "30S";
				}else if(sec >= 20){
					category = "20S";
				}else if(sec >= 10){
					category = "10S";
				}else if(sec < 10){
					category = "LESS_10S";
				}
			}
			
			// Skips logging when no earlier date was stored, so the first run sends nothing.
			if(prevMonth != 0 && prevDay != 0){
				HashMap<String, String> data = new HashMap<String, String>();
				// X marks less than ten seconds in total, O anything longer.
				data.put("USING_LP", (hour <1 && min <1 && sec <10) ? "X" : "O");
				data.put("VISIBLE_TIME", category);
				AppEventTracker.logEvent(context, "USING_LP_REAL", data);
			}
			
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("MONTH", month);
			edit.putInt("DAY", day);
			edit.putLong("wokeUpTime", now);
			// Removing the total starts the new day's count from the default.
			edit.remove(PREF_KEY_USED_TIME);
			edit.apply();
			
			final Intent intentAlram = new Intent();
			intentAlram.setAction("com.cysanix.launcher.time.recorder");
			intentAlram.setClass(context, LauncherVisibleTimeRecorder.class);
			intentAlram.setComponent(new ComponentName(context, LauncherVisibleTimeRecorder.class));
			final PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentAlram, PendingIntent.FLAG_IMMUTABLE);					
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first replaces any pending alarm with the same PendingIntent, so only one
			// daily alarm stays scheduled.
			alarmMgr.cancel(pi);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
			AirLogReporter.sendAppPosition(context.getApplicationContext());
		}
	}
}
