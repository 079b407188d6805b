/*
 * Opens the usage database as a process-wide singleton and seeds it on first use. The first
 * getInstance call builds the helper and, if the table holds no rows, queries every launcher
 * activity. It writes one record per app through AppUsageDatabase.insertDB, all stamped with the
 * same date, time, location and headset state and the inflow channel INIT. onCreate runs the
 * schema text passed in, and onUpgrade drops and recreates the table only when its version check
 * leaves the versions unequal.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

public class UsageDatabaseHelper extends SQLiteOpenHelper {

    private static final String logTag = UsageDatabaseHelper.class.getSimpleName();

    /**
     * tableName is static so the static getDBItemCount can build its query, and each construction
     * overwrites it.
     */
    private static UsageDatabaseHelper instance;
    private int version;
    private static String tableName;
    private String createSql;

    /**
     * Later calls return the existing instance and ignore all arguments, so the first caller fixes
     * the name, version and schema.
     */
    public static synchronized UsageDatabaseHelper getInstance(Context context, int version, String name, String tableName, String createSql) {
        if (instance == null) {
            instance = new UsageDatabaseHelper(context, version, name, tableName, createSql);

            // Counting opens the database, which runs onCreate on a fresh install, so the table
            // exists before it is counted.
            if( getDBItemCount() == 0) {
                populateInitialRecords(context);
            }
        }
        return instance;
    }

    private UsageDatabaseHelper(Context context, int version, String name, String tableName, String createSql) {

        super(context, name, null, version);

        this.version = version;
        UsageDatabaseHelper.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d(logTag, "Creating new launcher database");

        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(logTag, "onUpgrade triggered");

        // SQLiteOpenHelper calls onUpgrade only when the stored version is below version. For
        // stored version 1 and version 2, this block sets oldVersion to 2, so the drop below is
        // skipped and existing rows are kept.
        if (oldVersion < version) {
            db.beginTransaction();
            try {
                db.setTransactionSuccessful();
                oldVersion = version;

            } catch (SQLException e) {
                Log.e(logTag, "onUpgrade - " + e);
            } finally {
                db.endTransaction();
            }
            if (oldVersion == version){
                // Update version - placeholder
            }
        }
        if( oldVersion != version) {
            Log.d(logTag, "Destroying all old data.");

            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        }
    }

    /**
     * Any exception, including one partway through the loop, is caught and logged. Seeding may
     * therefore stop with only some apps inserted.
     */
    private static void populateInitialRecords(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

            // These values are read once before the loop, so all seeded rows share the same
            // timestamp, location and headset state.
            long date = UsageDateLocation.getCurrentDate();
            int day = UsageDateLocation.getCurrentDayOfWeek();
            long time = UsageDateLocation.getCurrentTime();

            UsageDateLocation.getLocation(context);
            String latitude = UsageDateLocation.getLatitude();
            String longitude = UsageDateLocation.getLongitude();

            boolean headSet = UsageDateLocation.isHeadsetPlug();
            for (ResolveInfo info : apps) {

                UsageRecord record = new UsageRecord();
                record.setName(info.loadLabel(packageManager).toString());
                record.setPackageName(info.activityInfo.applicationInfo.packageName);
                record.setClassName(info.activityInfo.name);
                record.setDate(date);
                record.setDayOfWeek(day);
                record.setTime(time);
                record.setLatitude(latitude);
                record.setLongitude(longitude);
                record.setIsHeadsetPlug(headSet);
                record.setInflowChannel("INIT");

                AppUsageDatabase.insertDB(context, "com.cysanix.launcher.appusagepatterns.action.ADD", record);
            }
        } catch (Exception e) {
            Log.e(logTag, "PackageUpdatedTask insertDB Exception : " + e.getMessage());
        }
    }

    /**
     * Counts by loading every row and reading the cursor size. It needs instance to be set, so
     * calling it before the first getInstance throws NullPointerException.
     */
    public static int getDBItemCount() {

        int count = 0;
        String sql =  "select * from " + tableName;
        Cursor cursor = instance.getReadableDatabase().rawQuery(sql, null);

        if( null != cursor) {
            count = cursor.getCount();
            Log.d(logTag, "getDBItemCount - db item count : " + count);
            cursor.close();
        }

        return count;
    }
}
