/*
 * Wraps the battery_usage table behind one app-wide instance, which opens a writable database at
 * construction and keeps it. Rows are inserted per UID and package with a millisecond date, read
 * back summed per UID, and pruned once older than a day. A separate helper lists recently used
 * packages from the app usage database. Failures are printed and returned as -1, null or 0.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysanix.launcher.datasource.db.appusagepatterns.AppUsageDatabase;

import java.util.ArrayList;

public class BatteryUsageDatabase {
    public final static String DATE = "date";
    public final static String UID = "uid";
    public final static String PACKAGE = "package";
    public final static String USAGE = "usage";
    public final static String USAGE_SUM = "usage_sum";
    public final static String LAST_DATE = "last_date";

    private BatteryUsageDbHelper dbHelper;
    private SQLiteDatabase database;

    private static BatteryUsageDatabase sInstance;

    private BatteryUsageDatabase(Context context) {
        dbHelper = new BatteryUsageDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Uses the application context so the singleton holds no activity, and is synchronized so two
     * first callers cannot create two instances.
     */
    public synchronized static BatteryUsageDatabase getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new BatteryUsageDatabase(context.getApplicationContext());
        }
        return sInstance;
	}

    public long createRecords(int uid, String pack, Long date, int usage) {
        ContentValues values = new ContentValues();
        values.put(UID, uid);
        values.put(PACKAGE, pack);
        values.put(DATE, date);
        values.put(USAGE, usage);
        long res = -1;
        try {
            res = database.insert("battery_usage", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public Cursor selectRecords() {
        String[] cols = new String[] {PACKAGE, USAGE};
        Cursor mCursor = null;
        try {
        	// Groups rows by UID, adds usage_sum and last_date to the plain columns, and puts the
        	// heaviest users first. The plain columns come from one row of each group. Returns
        	// null on failure, and the caller closes the cursor.
        	mCursor= database.query("battery_usage", new String[]{"*", "SUM("+USAGE+") AS "+USAGE_SUM, "MAX("+DATE+") AS "+LAST_DATE}, null, null, UID, null, USAGE_SUM+" desc", null);
        } catch (Exception e) {
            e.printStackTrace();
		}

        return mCursor;
    }

    public long deleteRecords() {
    	long count = 0;
    	try {
    		// The date is in milliseconds, so it is divided by 1000 before being compared with one
    		// day before now. Returns the number of rows removed.
    		count = database.delete("battery_usage", "datetime(date/1000, \'unixepoch\') < datetime('now', '-1 day')", null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return count;
    }
    
    /**
     * Returns null when the cursor is null or empty, and otherwise the package names read so far.
     * Any cursor it gets back is closed.
     */
    ArrayList<String> getRecentAppPackages(Context context) {
    	Cursor c = AppUsageDatabase.getCursorAppsList(context, 3, false, true);
    	ArrayList<String> arr = null;
    	if (c != null && c.getCount() != 0) {
    		arr = new ArrayList<String>();
    		try {
    			c.moveToFirst();
    			
    			while(!c.isAfterLast()){
    				int index = c.getColumnIndex("column_package_name");
    				int dateIndex = c.getColumnIndex("column_date");
    				
    				String packageName = c.getString(index);
    				AppIconUtils.LOGI("BatteryUsageDatabaseHelper","3일 이내 사용한 앱: " + packageName);
    				arr.add(packageName);
    				
    				c.moveToNext();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			c.close();
    		}
    	} else if (c != null) {
    		c.close();
    	}
    	return arr;
    }
}
