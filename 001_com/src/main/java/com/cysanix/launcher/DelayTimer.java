package com.cysanix.launcher;

/**
 * A one-shot timer of the drawer and its folders: schedule() fires the listener once after the
 * delay unless cancel() comes first. It runs on AlarmTimer.
 */
public class DelayTimer extends AlarmTimer {

	public interface OnFireListener {
		void onFire(DelayTimer timer);
	}

	private OnFireListener fireListener;

	public DelayTimer() {
		setOnAlarmListener(new AlarmListener() {
			@Override
			public void onAlarm(AlarmTimer alarm) {
				if (fireListener != null) {
					fireListener.onFire(DelayTimer.this);
				}
			}
		});
	}

	public void setOnFireListener(OnFireListener listener) {
		fireListener = listener;
	}

	public void schedule(long delay) {
		setAlarm(delay);
	}

	public void cancel() {
		cancelAlarm();
	}

	public boolean isPending() {
		return alarmPending();
	}
}
