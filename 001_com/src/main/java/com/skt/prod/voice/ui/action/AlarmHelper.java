/*
 * Turns an alarm command into a clock-app intent kept on an AlarmData. Set and set-repeat commands
 * read an hour and a minute from their entities, ask commands show the alarm list, and every other
 * action dismisses. The timer helper also uses number to pull digits out of entity text.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.AlarmData;

/**
 * Alarm commands become the clock app's alarm intents. Setting an alarm needs an hour
 * (TI_HOUR); afternoon, evening and night words move it past noon.
 */
public class AlarmHelper {

	/** The first number in the text ("7시" gives 7), or -1. */
	static int number(String text) {
		// Collects the first run of digits and stops at the next non-digit, so "10시 30분" gives 10.
		// A run of digits too long for an int makes parseInt throw.
		if (text == null) return -1;
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toCharArray()) {
			if (Character.isDigit(ch)) sb.append(ch);
			else if (sb.length() > 0) break;
		}
		return sb.length() == 0 ? -1 : Integer.parseInt(sb.toString());
	}

	public static AlarmData parseResultNLU(Context context, ResultNLU resultNLU) {
		AlarmData data = new AlarmData();
		String action = resultNLU.getAction();

		if (Constants.ALARM_SET.equals(action) || Constants.ALARM_SET_REPEAT.equals(action)) {
			int hour = number(ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_HOUR));
			String minText = ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_MIN);
			// Text containing "반" means half past (30). With no minute text, number gives -1,
			// which is clamped to 0.
			int minute = minText != null && minText.contains("반") ? 30 : Math.max(0, number(minText));
			// Hour 24 passes this check and becomes 0 through the modulo below. A missing hour
			// (-1) stops here, and no intent is attached.
			if (hour < 0 || hour > 24 || minute > 59) {
				data.setError(null);
				return data;
			}
			// Only hours below 12 move. "3시" with an evening word gives 15, while "12시" with a
			// night word stays 12.
			if (hour < 12 && (resultNLU.isEntityCheck(Constants.ENTITY_DATE_PM) || resultNLU.isEntityCheck(Constants.ENTITY_DATE_EVENING)
					|| resultNLU.isEntityCheck(Constants.ENTITY_DATE_NIGHT))) {
				hour += 12;
			}
			data.hour = hour % 24;
			data.minute = minute;
			Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
			intent.putExtra(AlarmClock.EXTRA_HOUR, data.hour);
			intent.putExtra(AlarmClock.EXTRA_MINUTES, data.minute);
			data.setAppIntent(intent);
		} else if (Constants.ALARM_ASK.equals(action)) {
			data.setAppIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		} else {
			data.setAppIntent(new Intent(AlarmClock.ACTION_DISMISS_ALARM));
		}
		return data;
	}
}
