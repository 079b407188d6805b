/*
 * Keeps the usage service running through a self-renewing alarm: each broadcast starts
 * BatteryUsageManageService and arms the next alarm two minutes later, and unregisterAlarm breaks
 * the chain.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.launcher.util.LauncherLog;

public class BatteryUsageAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppIconUtils.LOGI("BatteryUsageAlarmReceiver", "\uc54c\ub78c \uc778\ud150\ud2b8 \ubc1b\uc74c");

        // startService can throw when background starts are restricted; the error is logged and
        // the alarm is still re-armed below.
        try {
            context.startService(new Intent(context, BatteryUsageManageService.class));
        } catch (RuntimeException re) {
            LauncherLog.e((re != null) ? re.getMessage() : "BatteryUsageAlarmReceiver / onReceive()");
        }
        registerAlarm(context);
    }

    public static void registerAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent give one shared PendingIntent, so setting it
        // again replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, BatteryUsageAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC does not wake the device, so the alarm fires at the first wake after the two minutes
        // pass.
        manager.set(AlarmManager.RTC, System.currentTimeMillis()+2*60*1000, pendingIntent);
        AppIconUtils.LOGI("BatteryUsageAlarmReceiver", "\uc54c\ub78c \ub4f1\ub85d\ud568");
    }

    public static void unregisterAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, BatteryUsageAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
        AppIconUtils.LOGI("BatteryUsageAlarmReceiver", "\uc54c\ub78c \ucde8\uc18c\ud568");
    }
}
