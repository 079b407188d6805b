package com.lanritro.smartpage.dataframework.util;

import android.content.Context;

import com.lanritro.smartpage.dataframework.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formatting of the smart page, in the device's time zone.
 */
public class DateUtil
{
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Night runs from 18:00 to 05:59. */
	private static final int NIGHT_START_HOUR = 18;
	private static final int NIGHT_END_HOUR = 6;

	public static String getMillisToTime(long millis)
	{
		return getMillisToTime(millis, DEFAULT_FORMAT);
	}

	public static String getMillisToTime(long millis, String format)
	{
		return new SimpleDateFormat(format, Locale.getDefault()).format(millis);
	}

	/** The formatted time read as a number, e.g. "yyyyMMdd" gives 20170425; 0 when it is not one. */
	public static int getMillisToTimeInt(long millis, String format)
	{
		try
		{
			return Integer.parseInt(new SimpleDateFormat(format, Locale.US).format(millis));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** A duration as hours and minutes, "HH:mm". */
	public static String getMillisToHHMM(long millis)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(millis);
	}

	public static String getCurrentDate(String format)
	{
		return getMillisToTime(System.currentTimeMillis(), format);
	}

	public static int getHourFromDate(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/** Today at the given hour, minute and second. */
	public static long getSpecificDate(int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static boolean isAlreadyStartedEvent(long beginMillis)
	{
		return beginMillis <= System.currentTimeMillis();
	}

	public static boolean isNight(long millis)
	{
		int hour = getHourFromDate(millis);
		return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
	}

	/** day: 1 (Sunday) to 7 (Saturday), as Calendar.DAY_OF_WEEK counts. */
	public static String getDayOfWeek(Context context, int day)
	{
		String[] days = context.getResources().getStringArray(R.array.day_of_week);
		if (day < 1 || day > days.length)
		{
			return "";
		}
		return days[day - 1];
	}
}
