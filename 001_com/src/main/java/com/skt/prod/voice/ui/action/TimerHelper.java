/*
 * Turns a timer command into a clock-app intent on a TimerData. A set command sums its hour,
 * minute and second entities into seconds; any other action shows the timer list.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.TimerData;

/**
 * Timer commands become the clock app's timer intents; setting one needs a length in hours,
 * minutes or seconds.
 */
public class TimerHelper {

	public static TimerData parseResultNLU(Context context, ResultNLU resultNLU) {
		TimerData data = new TimerData();
		if (Constants.TIMER_SET.equals(resultNLU.getAction())) {
			int h = AlarmHelper.number(ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_HOUR));
			int m = AlarmHelper.number(ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_MIN));
			int s = AlarmHelper.number(ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_SEC));
			// Each part is the first number in its entity text, and a missing part (-1) counts as
			// 0. For example, "1시간 30분" gives 3600 + 1800 = 5400.
			int seconds = Math.max(0, h) * 3600 + Math.max(0, m) * 60 + Math.max(0, s);
			// A total of zero means no length was spoken, so no intent is attached.
			if (seconds <= 0) {
				data.setError(null);
				return data;
			}
			data.seconds = seconds;
			Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
			intent.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
			data.setAppIntent(intent);
		} else {
			data.setAppIntent(new Intent(AlarmClock.ACTION_SHOW_TIMERS));
		}
		return data;
	}
}
