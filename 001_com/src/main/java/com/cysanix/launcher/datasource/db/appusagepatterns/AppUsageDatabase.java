/*
 * Records and reads app-launch history in a local SQLite table. Writes and deletions are not run
 * here: each is packed into an Intent with extras and handed to DatabaseManagerService under the
 * caller's action string. Reads go straight to the readable database through UsageDatabaseHelper
 * and return open cursors positioned on the first row. The daily cleanup ties the two together: it
 * reads rows older than a cutoff, then asks the service to delete each one by its seq value.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.cysanix.launcher.oneshot.monitor.UsageAppLoader;
import com.cysanix.launcher.preferences.Gestures;

import java.util.Calendar;

public class AppUsageDatabase {
	
	private static final String logTag = AppUsageDatabase.class.getSimpleName();
	
	/**
	 * Projection used by every query here, in this fixed order; it omits the column_extra columns
	 * but includes seq, which the cleanup loop reads to identify rows.
	 */
	private static final String[] columnNames = {
		"_id",
		"column_name",
		"column_package_name",
		"column_class_name",
		"column_date",
		"column_day_of_week",
		"column_time",
		"column_latitude",
		"column_longitude",
		"column_headset_plug",
		"column_inflow_channel",
		"seq",
	};
	
	/**
	 * Copies each record field into a Bundle under an extra_ key and starts DatabaseManagerService
	 * with the given action, so the service must read the same key names. The call returns before
	 * any row is written.
	 */
	public static void insertDB(Context context, String serviceAction, UsageRecord record) {
		Log.d(logTag, "insertDB");

		Bundle bundle = new Bundle();
		bundle.putString("extra_name", record.getName());
		bundle.putString("extra_package_name", record.getPackageName());
		bundle.putString("extra_class_name", record.getClassName());
		bundle.putLong("extra_date", record.getDate());
		bundle.putInt("extra_day_of_week", record.getDayOfWeek());
		bundle.putLong("extra_time", record.getTime());
		bundle.putString("extra_latitude", record.getLatitude());
		bundle.putString("extra_longitude", record.getLongitude());
		bundle.putBoolean("extra_headset_plug", record.isHeadsetPlug());
		bundle.putString("extra_inflow_channel", record.getInflowChannel());

		Intent intent = new Intent(context, DatabaseManagerService.class);
		intent.setAction(serviceAction);
		intent.putExtras(bundle);
		
		context.startService(intent);
	}
	
	/**
	 * Runs at most once per day: the stored date string is compared with today's as year,
	 * two-digit month and two-digit day joined with no separator.
	 */
	public static void deleteDB100DaysAgo(Context context, String serviceAction) {
	    // Check currentDate equal
		String currentDate = Gestures.Settings2.getCurrentDate(context);
		String todayDate = UsageDateLocation.getCurrentDate("");
		if (currentDate.equals(todayDate)) {
			Log.d(logTag, "deleteDB100DaysAgo - currentDate equals - return");
			return;
		}
		
		// With true and false, this selects rows whose column_date is more than 100 days before
		// now, newest _id first.
		Cursor cursor = getCursorAppsList(context, 100, true, false);
		
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			
			Log.d(logTag, "deleteDB100DaysAgo - cursor is null or zero count - return");
			// Today is stored only when nothing is old enough to delete, so the next call on the
			// same day returns at the first check.
			Gestures.Settings2.setCurrentDate(context, UsageDateLocation.getCurrentDate(""));
			return;
		}

		Log.d(logTag, "deleteDB100DaysAgo - cursor count : " + cursor.getCount());
		
		// Delete
		cursor.moveToFirst();
		// Each old row gets its own service start carrying only extra_seq; the service must match
		// rows by that value.
		while (!cursor.isAfterLast()) {
			int seqIndex = cursor.getColumnIndex("seq");
			int seq = cursor.getInt(seqIndex);
			
			Bundle bundle = new Bundle();
			bundle.putInt("extra_seq", seq);
			
			Intent intent = new Intent(context, DatabaseManagerService.class);
			intent.setAction(serviceAction);
			intent.putExtras(bundle);
			
			context.startService(intent);
			
			cursor.moveToNext();
		}
		
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public static void deleteAllDB(Context context, String serviceAction) {
		Log.d(logTag, "deleteAllDB");
		
		Intent intent = new Intent(context, DatabaseManagerService.class);
		intent.setAction(serviceAction);
		
		context.startService(intent);
	}
	
	/**
	 * Returns null when days is zero or negative; otherwise the caller owns the cursor and must
	 * close it.
	 */
	public static Cursor getCursorAppsList(Context context, int days, boolean beforeToday, boolean lowerToHigher) throws SQLException {
		Cursor cursor = null;
		
		if (days <= 0)
			return cursor;
		
	    // This helper call appears in three places with identical version, name, table and schema
	    // arguments; a schema change must update all of them.
	    UsageDatabaseHelper usageDatabaseHelper = UsageDatabaseHelper.getInstance(context, 1, UsageContract.getDatabaseName(context),
	            "app_analysis_table", "CREATE TABLE app_analysis_table (_id INTEGER PRIMARY KEY, column_name TEXT, column_package_name TEXT, column_class_name TEXT, column_date LONG, column_day_of_week TEXT, column_time LONG, column_latitude TEXT, column_longitude TEXT, column_headset_plug BOOLEAN, column_inflow_channel TEXT, column_extra1 TEXT, column_extra2 TEXT, column_extra3 TEXT, column_extra4 TEXT, column_extra5 TEXT, seq INTEGER);");
		SQLiteDatabase linebreakDB = usageDatabaseHelper.getReadableDatabase();
		
		Calendar calendar = Calendar.getInstance();
		// The cutoff is the current moment minus whole calendar days; with days 100 and
		// beforeToday true, only rows dated more than 100 days ago match.
		calendar.add(Calendar.DATE, -days);
		long ninetyDaysAgoLongValue = calendar.getTimeInMillis();
		String selection = (beforeToday ? "column_date < " + ninetyDaysAgoLongValue : "column_date > " + ninetyDaysAgoLongValue);
		String order = (lowerToHigher ? "_id ASC" : "_id DESC");
		
		cursor = linebreakDB.query("app_analysis_table", columnNames, selection, null, null, null, order, null);
		
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	/**
	 * Unlike the int overload, the value is subtracted from the current epoch milliseconds, so it
	 * is a span in milliseconds. The beforeOrAfter text is placed between the column and the
	 * cutoff, so "<" selects older rows and ">" newer ones.
	 */
	public static Cursor getCursorAppsList(Context context, long days, String beforeOrAfter, boolean lowerToHigher) throws SQLException {
		Cursor cursor = null;
		
		if (days <= 0)
			return cursor;
		
	    UsageDatabaseHelper usageDatabaseHelper = UsageDatabaseHelper.getInstance(context, 1, UsageContract.getDatabaseName(context),
	            "app_analysis_table", "CREATE TABLE app_analysis_table (_id INTEGER PRIMARY KEY, column_name TEXT, column_package_name TEXT, column_class_name TEXT, column_date LONG, column_day_of_week TEXT, column_time LONG, column_latitude TEXT, column_longitude TEXT, column_headset_plug BOOLEAN, column_inflow_channel TEXT, column_extra1 TEXT, column_extra2 TEXT, column_extra3 TEXT, column_extra4 TEXT, column_extra5 TEXT, seq INTEGER);");
		SQLiteDatabase linebreakDB = usageDatabaseHelper.getReadableDatabase();
		
		String selection = "column_date " + beforeOrAfter + " " + (UsageDateLocation.getCurrentTime() - days);
		String order = (lowerToHigher ? "_id ASC" : "_id DESC");
		
		cursor = linebreakDB.query("app_analysis_table", columnNames, selection, null, null, null, order, null);
		
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}

	/**
	 * Returns the newest row for the package, found by sorting on _id descending, or null when the
	 * read fails.
	 */
	public static UsageAppLoader.AppUsageRecord getUsageInfo(Context context, String packageName) {

	    UsageDatabaseHelper usageDatabaseHelper = UsageDatabaseHelper.getInstance(context, 1, UsageContract.getDatabaseName(context),
	            "app_analysis_table", "CREATE TABLE app_analysis_table (_id INTEGER PRIMARY KEY, column_name TEXT, column_package_name TEXT, column_class_name TEXT, column_date LONG, column_day_of_week TEXT, column_time LONG, column_latitude TEXT, column_longitude TEXT, column_headset_plug BOOLEAN, column_inflow_channel TEXT, column_extra1 TEXT, column_extra2 TEXT, column_extra3 TEXT, column_extra4 TEXT, column_extra5 TEXT, seq INTEGER);");
		SQLiteDatabase linebreakDB = usageDatabaseHelper.getReadableDatabase();
		
		// The package name is passed as a bound argument
		String selection = "column_package_name = ?";
		String[] selectionArgs = { packageName };

		Cursor cursor = linebreakDB.query("app_analysis_table", columnNames, selection, selectionArgs, null, null, "_id DESC", null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		}
		
		UsageAppLoader.AppUsageRecord usageRecord = null;
		try {
			// A CursorIndexOutOfBoundsException here is turned into a null result; the cursor is
			// closed either way.
			usageRecord = UsageAppLoader.getCursorItem(cursor);
		} catch(CursorIndexOutOfBoundsException e) {
			Log.d(logTag, "Failed to get usage info");
		}
			
		if (cursor != null) {
			cursor.close();
		}

		return usageRecord;
	}
}
