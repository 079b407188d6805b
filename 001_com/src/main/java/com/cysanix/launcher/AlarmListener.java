package com.cysanix.launcher;

/**
 * Told when an AlarmTimer goes off.
 */
public interface AlarmListener {
	void onAlarm(AlarmTimer alarm);
}
