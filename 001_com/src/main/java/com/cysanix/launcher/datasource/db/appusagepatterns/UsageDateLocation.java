/*
 * Supplies the time, calendar and location values that the usage records store. The location
 * values live in static fields on Launcher: getLocation refreshes them and the getters read them
 * back. The getters therefore return stale values, or the "0" defaults, until getLocation has run.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.cysanix.launcher.Launcher;

import java.util.Calendar;

public class UsageDateLocation {
	
	private static final String logTag = UsageDateLocation.class.getSimpleName();
	
    /**
     * Returns the same epoch-millisecond value as getCurrentTime.
     */
    public static long getCurrentDate() {
		long currentDate = System.currentTimeMillis();

		Log.d(logTag, "getCurrentDate - currentDate : " + currentDate);

		return currentDate;
	}

	/**
	 * Calendar numbering runs from 1 for Sunday to 7 for Saturday.
	 */
	public static int getCurrentDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		Log.d(logTag, "getCurrentDayOfWeek - dayOfWeek : " + dayOfWeek);

		return dayOfWeek;
	}
	
	public static int getCurrentDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		Log.d(logTag, "getCurrentDayOfMonth - dayOfMonth : " + dayOfMonth);

		return dayOfMonth;
	}
	
	public static int getCurrentHourOfDay() {
		Calendar cal = Calendar.getInstance();
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		Log.d(logTag, "getCurrentHourOfDay - hourOfDay : " + hourOfDay);

		return hourOfDay;
	}

	public static long getCurrentTime() {
		long currentDate = System.currentTimeMillis();

		Log.d(logTag, "getCurrentTime - currentDate : " + currentDate);

		return currentDate;
	}
	
	/**
	 * Both coordinates are first reset to "0", then taken from the last known GPS fix, or from the
	 * network fix if there is no GPS fix. If neither exists, or any exception is raised, such as a
	 * missing location permission, the "0" values remain.
	 */
	public static void getLocation(Context context) {
		Launcher.mLatitude = "0";
		Launcher.mLongitude = "0";
		
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Log.d(logTag, "getLatitude - gpsLocation : " + gpsLocation);
			
			if (gpsLocation != null) {
				Launcher.mLatitude = gpsLocation.getLatitude() + "";
				Launcher.mLongitude = gpsLocation.getLongitude() + "";
			} else {
				Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Log.d(logTag, "getLatitude - networkLocation : " + networkLocation);
				
				if (networkLocation != null) {
					Launcher.mLatitude = networkLocation.getLatitude() + "";
					Launcher.mLongitude = networkLocation.getLongitude() + "";
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "getLocation exception : " + e.toString());
		}
	}
	
	public static String getLatitude() {
		return Launcher.mLatitude;
	}
	
	public static String getLongitude() {
		return Launcher.mLongitude;
	}
	
	public static boolean isHeadsetPlug() {		
		return Launcher.mIsHeadsetPlug;
	}

	/**
	 * Calendar months start at 0, hence the +1; month and day are padded to two digits, so month 3
	 * with word "-" yields year-03-dd. An empty word gives the compact form used by the daily
	 * cleanup check.
	 */
	public static String getCurrentDate(String word) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String monthString = month + "" ;
		String dateString = date + "";
		
		if(month < 10)
			monthString = "0" + monthString;
		
		if(date < 10 )
			dateString = "0" + dateString;
		
		return (year + word + monthString + word + dateString);
	}
}
