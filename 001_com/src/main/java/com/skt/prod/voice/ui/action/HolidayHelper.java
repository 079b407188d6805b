/*
 * Resolves a spoken holiday to its date and weekday for the current year and passes a HolidayData
 * to the listener. The listener is called once, on the calling thread. The name table maps what
 * was said to a holiday key. The date table's row for that key holds one date getter and one
 * weekday getter per year, chosen by reflection.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.HolidayData;
import com.skt.prod.voice.ui.database.DBManagerHolidayDate;
import com.skt.prod.voice.ui.database.DBManagerHolidayName;
import com.skt.prod.voice.ui.database.data.HolidayDate;
import com.skt.prod.voice.ui.database.data.HolidayName;

import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Answers "when is (a holiday)": the spoken name or alias is looked up in the holiday name
 * database, then this year's date and weekday in the holiday date database.
 */
public class HolidayHelper {

	public interface Listener {
		void onReceive(HolidayData holidayData);
	}

	public static void parseResultNLU(Context context, ResultNLU resultNLU, Listener listener) {
		HolidayData data = new HolidayData();
		String text = ActionRunner.findText(resultNLU, Constants.ENTITY_TIME_HOLIDAY, Constants.ENTITY_TIME_PUBLIC_EVENT,
				Constants.ENTITY_TIME_PRIVATE_EVENT);
		// Without a typed holiday or event entity, the first entity's text is tried, whatever its
		// type.
		if (text == null && resultNLU.getEntityList() != null && resultNLU.getEntityList().size() > 0) {
			text = resultNLU.getEntityList().get(0).text;
		}
		if (TextUtils.isEmpty(text)) {
			data.bError = true;
			listener.onReceive(data);
			return;
		}

		try {
			HolidayName name = DBManagerHolidayName.getInstance().getHoliday(context, text.trim());
			// An unknown name skips the date lookup.
			HolidayDate date = name == null ? null : DBManagerHolidayDate.getInstance().getHoliday(context, name.getHoliday());
			int year = Calendar.getInstance().get(Calendar.YEAR);
			if (date != null) {
				data.name = name.getHoliday();
				// The getter name is built from the current year: year Y reads getDateY and
				// getWeekDayY. A year with no such getter yields null and ends as an error.
				data.date = (String) get(date, "getDate" + year);
				data.weekDay = (String) get(date, "getWeekDay" + year);
			}
		} catch (RuntimeException e) {
			// A runtime failure, such as a getter returning something other than a String, also
			// ends as an error below.
			data.date = null;
		}
		if (TextUtils.isEmpty(data.date)) {
			data.bError = true;
			data.sErrorMsg = text + " 날짜를 찾지 못했습니다.";
		}
		listener.onReceive(data);
	}

	/**
	 * Any reflective failure, such as an absent method, returns null rather than throwing.
	 */
	private static Object get(HolidayDate date, String getter) {
		try {
			Method m = HolidayDate.class.getMethod(getter);
			return m.invoke(date);
		} catch (Exception e) {
			return null;
		}
	}
}
