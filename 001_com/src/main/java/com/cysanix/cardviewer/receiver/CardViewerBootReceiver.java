/*
 * Logs each broadcast it receives and registers two alarms, ROLL_UP then PREVIEW_CARD, through the
 * shared CardAlarmManager instance, each with a one-day repeat period.
 */
package com.cysanix.cardviewer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.cardviewer.fragment.support.CardAlarmManager;
import com.cysanix.cfw.L;

public class CardViewerBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		L.d("catch boot receiver");
		
		// 하루(86400000ms) 주기로 알람 등록
		CardAlarmManager.getInstance().setAlarm(context, CardAlarmManager.AlarmType.ROLL_UP, 86400000L);
		CardAlarmManager.getInstance().setAlarm(context, CardAlarmManager.AlarmType.PREVIEW_CARD, 86400000L);
	}
}
