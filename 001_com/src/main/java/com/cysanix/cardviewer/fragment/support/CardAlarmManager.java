/*
 * Schedules and cancels repeating broadcast alarms, one per AlarmType, each delivered to that
 * type's receiver class. An alarm is identified by a broadcast PendingIntent with request code 0
 * and an intent naming the receiver, so isPreviousAlarmExist, setAlarm and cancelAlarm all find
 * the same one. The boot receiver is enabled whenever an alarm is set and disabled once no alarm
 * type remains.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.cysanix.cardviewer.receiver.CardViewerBootReceiver;
import com.cysanix.cardviewer.receiver.PreviewCardAlarmReceiver;
import com.cysanix.cardviewer.receiver.RollUpAlarmReceiver;
import com.cysanix.cfw.L;

public class CardAlarmManager {
	
	public static enum AlarmType {
		ROLL_UP(RollUpAlarmReceiver.class),
		PREVIEW_CARD(PreviewCardAlarmReceiver.class);
		
		private Class mAlarmReceiver;
		
		private AlarmType(Class alarmReceiver) {
			mAlarmReceiver = alarmReceiver;
		}
		
		public Class getAlarmReceiver(){
			return mAlarmReceiver;
		}
	}

	public static final int TYPE_ROLL_UP = 0;
	public static final int TYPE_PREVIEW = 1;
	
	private AlarmManager mAlarmManager;
	private PendingIntent mAlarmIntent;
	
	private static CardAlarmManager mInstance;
	
	private CardAlarmManager() {
		
	}
	
	/**
	 * Lazily creates the shared instance; after clear() the next call builds a new one.
	 */
	public synchronized static CardAlarmManager getInstance() {
		if (mInstance == null) {
			mInstance = new CardAlarmManager();
		}
		return mInstance;
	}
	
	public static void clear() {
		mInstance = null;
	}
	
	public boolean isPreviousAlarmExist(Context context, AlarmType type) {
		boolean isAlarmExist = false;
		Intent intent = new Intent(context, type.getAlarmReceiver());
		// FLAG_NO_CREATE makes this return null instead of creating an intent, so null means no
		// matching alarm intent exists.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pIntent != null) {
			isAlarmExist = true;
		}
		if (isAlarmExist) {
			L.d(type.name() + " alarm exist");
		}
		return isAlarmExist;
	}
	
	/**
	 * Does nothing if this type's alarm already exists, so a new time does not replace a running
	 * schedule. The first broadcast comes time milliseconds from now on the elapsed-time clock,
	 * then every time milliseconds: 3600000 fires in an hour and hourly after.
	 */
	public void setAlarm(Context context, AlarmType type, long time) {
		if (!isPreviousAlarmExist(context, type)) {
			mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, type.getAlarmReceiver());
			mAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			mAlarmManager.setRepeating(
					AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, time, mAlarmIntent);
			setAlarmInBootTime(context, true);
			L.d(type.name() + " set alarm");
		}
	}
	
	public void cancelAlarm(Context context, AlarmType type) {
		mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, type.getAlarmReceiver());
		mAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mAlarmManager.cancel(mAlarmIntent);
		// Cancelling the PendingIntent itself, not only the alarm, is what lets
		// isPreviousAlarmExist report false afterwards and setAlarm schedule again.
		mAlarmIntent.cancel();
		// Disables the boot receiver only when no other alarm type is still set.
		boolean isOtherAlarmExist = false;
		for (AlarmType other : AlarmType.values()) {
			if (other != type && isPreviousAlarmExist(context, other)) {
				isOtherAlarmExist = true;
			}
		}
		if (!isOtherAlarmExist) {
			setAlarmInBootTime(context, false);
		}
		L.d(type.name() + "Alarm canceled");
	}
	
	/**
	 * DONT_KILL_APP changes the boot receiver's enabled state without stopping the running app.
	 */
	private void setAlarmInBootTime(Context context, boolean isAlarm) {
		ComponentName receiverCompName = new ComponentName(context, CardViewerBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		if (isAlarm) {
			pm.setComponentEnabledSetting(
					receiverCompName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(
					receiverCompName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
}
