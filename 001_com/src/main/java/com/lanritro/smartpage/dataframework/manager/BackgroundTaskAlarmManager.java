/*
 * Schedules, detects and cancels one repeating broadcast alarm that fires the background-task
 * action every 30 minutes. The AlarmManager and PendingIntent are cached in static fields shared
 * by all three methods. Each method builds an intent with the same action and request code 0,
 * which is how Android finds the same pending intent again.
 */
package com.lanritro.smartpage.dataframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.util.Logger;

public class BackgroundTaskAlarmManager {

    private static AlarmManager mManager;
    private static PendingIntent mPendingIntent;

    public static void startBackgroundTaskAlarm(Context context) {
        Logger.i("@@@@@ [BackgroundTaskAlarmManager] startBackgroundTaskAlarm()");

        // Cancels any earlier alarm and its pending intent before a new one is made.
        stopBackgroundTaskAlarm(context);

        if (mManager == null) {
            mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent intent = new Intent();
        intent.setAction(Define.IntentActionScheme.ACTION_DF_BACKGROUND_TASK);

        mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // RTC uses wall-clock time and does not wake the device; the first trigger is now, then
        // once per BACKGROUND_TASK_INTERVAL.
        mManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis(),
                Define.Data.BACKGROUND_TASK_INTERVAL,
                mPendingIntent);

    }

    public static boolean isRegistered(Context context) {
        Logger.i("@@@@@ [BackgroundTaskAlarmManager] isRegistered()");

        Intent intent = new Intent();
        intent.setAction(Define.IntentActionScheme.ACTION_DF_BACKGROUND_TASK);

        // FLAG_NO_CREATE returns null instead of creating a pending intent, so this check
        // registers nothing itself.
        boolean isRegistered = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);

        return isRegistered;
    }


    public static void stopBackgroundTaskAlarm(Context context) {
        Logger.i("@@@@@ [BackgroundTaskAlarmManager] stopBackgroundTaskAlarm()");

        // When the static fields are unset, for example in a new process, the alarm is looked up again.
        if (mManager == null) {
            mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        if (mPendingIntent == null) {
            Intent intent = new Intent();
            intent.setAction(Define.IntentActionScheme.ACTION_DF_BACKGROUND_TASK);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (mManager != null && mPendingIntent != null) {
            mManager.cancel(mPendingIntent);
            // Cancelling the pending intent as well makes isRegistered return false afterwards.
            mPendingIntent.cancel();
        }
    }

}
