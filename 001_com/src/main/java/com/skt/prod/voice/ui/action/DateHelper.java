/*
 * Builds a DateTimeData for clock and date questions. The clock branch picks a time zone from the
 * world clock database by the spoken country or city. The date branch shifts today by a
 * relative-day word. dayOffset is shared with the weather helper.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.DateTimeData;
import com.skt.prod.voice.ui.database.DBManager;
import com.skt.prod.voice.ui.database.data.WorldClock;
import com.skt.prod.voice.ui.view.ClockView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Answers "what time is it (in a city or country)" from the world clock database and "what day
 * is it (tomorrow ...)" from the calendar.
 */
public class DateHelper {

	/** Days from today for the DT_DAY entity types. */
	static int dayOffset(ResultNLU resultNLU) {
		// Checks run in order and the first matching word decides. No word means today, 0.
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_B_YESTERDAY)) return -2;
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_YESTERDAY)) return -1;
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_TOMORROW)) return 1;
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_AFTER_TOMORROW)) return 2;
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_2AFTER_TOMORROW)) return 3;
		if (resultNLU.isEntityCheck(Constants.ENTITY_DATE_3AFTER_TOMORROW)) return 4;
		return 0;
	}

	public static DateTimeData parseResultNLU(Context context, ResultNLU resultNLU) {
		DateTimeData data = new DateTimeData();
		String action = resultNLU.getAction();

		if (Constants.PHONE_CLOCK.equals(action)) {
			data.clockType = ClockView.Type.clock;
			String country = ActionRunner.findText(resultNLU, Constants.ENTITY_ADDRESS_COUNTRY);
			String city = ActionRunner.findText(resultNLU, Constants.ENTITY_ADDRESS_CITY, Constants.ENTITY_ADDRESS_PROVINCE);
			// With no place named, the clock shows the device's own time zone.
			if (TextUtils.isEmpty(country) && TextUtils.isEmpty(city)) {
				data.calendar = Calendar.getInstance();
				return data;
			}
			WorldClock clock;
			// A lookup that throws is treated the same as no row, and both end as an error.
			try {
				clock = DBManager.getInstance().getGMT(context, country, city);
			} catch (RuntimeException e) {
				clock = null;
			}
			if (clock == null || TextUtils.isEmpty(clock.getGMT())) {
				data.bError = true;
				return data;
			}
			// A spoken city names the place; otherwise the country does.
			data.place = TextUtils.isEmpty(city) ? clock.getCountryKr() : clock.getCityKr();
			// The stored offset is appended to "GMT". TimeZone.getTimeZone falls back to GMT
			// itself for an id it cannot parse.
			data.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + clock.getGMT()));
			return data;
		}

		if (Constants.PHONE_DATE.equals(action) || Constants.PHONE_DATE_WEEKDAY.equals(action)) {
			data.clockType = ClockView.Type.date;
			Calendar calendar = Calendar.getInstance();
			// add rolls over month and year ends, so tomorrow on the last day of a month lands on
			// the first of the next.
			calendar.add(Calendar.DAY_OF_MONTH, dayOffset(resultNLU));
			data.calendar = calendar;
			return data;
		}

		// Any other action is an error.
		data.bError = true;
		return data;
	}
}
