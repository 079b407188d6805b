/*
 * Runs a one-shot delayed callback on a Handler, keeping at most one post queued; setAlarm only
 * moves the target time, and run re-posts itself until that time has passed, then notifies the
 * listener.
 */
package com.cysanix.launcher;

import android.os.Handler;

/**
 * @brief [Common] 알람 시간 처리 클래스
 */
public class AlarmTimer implements Runnable {
    private long triggerTime;
    private boolean scheduled;
    private boolean pending = false;

    private Handler handler = new Handler();
    private AlarmListener listener;

    public void setOnAlarmListener(AlarmListener listener) {
        this.listener = listener;
    }

    public void setAlarm(long timeToAlarm) {
        long millis = System.currentTimeMillis();

        pending = true;
        triggerTime = millis + timeToAlarm;
        // With a post already queued only triggerTime changes, so an alarm moved later is
        // re-posted on wakeup.
        if (!scheduled) {
            handler.postDelayed(this, triggerTime - millis);
            scheduled = true;
        }
    }

    public void cancelAlarm() {
        // Zero marks it cancelled; the queued post still runs but does nothing.
        triggerTime = 0;
        pending = false;
    }

    public void run() {
        scheduled = false;
        if (triggerTime != 0) {
            long millis = System.currentTimeMillis();
            if (triggerTime > millis) {
                handler.postDelayed(this, Math.max(0, triggerTime - millis));
                scheduled = true;
                return;
            }
            pending = false;
            if (listener != null) {
                listener.onAlarm(this);
            }
        }
    }

    public boolean alarmPending() {
        return pending;
    }
}
