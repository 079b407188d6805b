/*
 * Creates and upgrades a SQLite database named "battery" with one table of usage rows, each
 * holding a uid, a package name, a date and a usage number. Any version change drops the table and
 * recreates it empty.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

class BatteryUsageDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "battery_usage";

    public BatteryUsageDbHelper(Context context) {
        super(context, "battery", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The drop runs first so that onUpgrade can reuse this method. As a result, an upgrade
        // throws away every stored row instead of migrating it.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        database.execSQL("create table " + TABLE_NAME
                + "( "
                + BaseColumns._ID + " integer primary key, "
                + "uid int not null, "
                + "package text not null, "
                + "date long, "
                + "usage int"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BatteryUsageDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        onCreate(db);
    }
}
