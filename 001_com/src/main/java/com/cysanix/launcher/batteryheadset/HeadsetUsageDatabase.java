/*
 * Counts uses per intent string in the headset_usage table, through one shared instance that holds
 * a writable database. increseCount reads the current count with getCount, then either inserts a
 * first row or updates the existing one. selectRecords returns all rows with the highest count
 * first.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HeadsetUsageDatabase {
    // Database fields
    public final static String INTENT = "intent";
    public final static String COUNT  = "usage";

    private HeadsetUsageOpenHelper dbHelper;
    private SQLiteDatabase database;

    private static HeadsetUsageDatabase sInstance;

    private HeadsetUsageDatabase(Context context) {
        dbHelper = new HeadsetUsageOpenHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public static HeadsetUsageDatabase getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new HeadsetUsageDatabase(context);
        }
        return sInstance;
    }

    public long createRecords(String intent, int usage) {
        ContentValues values = new ContentValues();
        values.put(INTENT, intent);
        values.put(COUNT, usage);
        return database.insert(HeadsetUsageOpenHelper.TABLE_NAME, null, values);
    }

    /**
     * A count of 0 means no row exists, so a row with 1 is inserted and its row id returned.
     * Otherwise the row is updated, say from 3 to 4, and the number of updated rows is returned.
     */
    public long increseCount(String uri){
        int count = getCount(uri);
        if(count==0) {
            return createRecords(uri, 1);
        } else {
            ContentValues values = new ContentValues();
            values.put(INTENT, uri);
            values.put(COUNT, ++count);
            return database.update(HeadsetUsageOpenHelper.TABLE_NAME, values, INTENT+" =?", new String[]{uri});
        }
    }

    /**
     * Returns 0 when no row matches; when several rows match, the first row's count is used.
     */
    public int getCount(String intent){
        int res = 0;
        Cursor c = database.query(HeadsetUsageOpenHelper.TABLE_NAME, new String[]{"*"}, INTENT+" =?", new String[]{intent}, null, null, null, null);
        if(c!=null && c.getCount() > 0) {
            c.moveToFirst();
            res = c.getInt(c.getColumnIndex(COUNT));
        }
        c.close();
        return res;
    }

    public Cursor selectRecords() {
        String[] cols = new String[] {INTENT, COUNT};
        // The cursor is positioned on its first row before returning, and the caller closes it.
        Cursor mCursor = database.query(HeadsetUsageOpenHelper.TABLE_NAME, new String[]{"*"}, null, null, null, null, COUNT + " DESC", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
