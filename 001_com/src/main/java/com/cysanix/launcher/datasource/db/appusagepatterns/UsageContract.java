/*
 * Defines the usage table's file name, schema and version, and builds content URIs for it from the
 * application's package name.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class UsageContract implements BaseColumns {
    public static final String DATABASE_NAME = "app_analysis.db";
    public static final String TABLE_NAME = "app_analysis_table";
    public static final int DATABASE_VERSION = 1;
    public static final int NOT_FOUND = -1;

    /**
     * seq is a column separate from the _id primary key. DatabaseProvider fills it on insert and
     * DatabaseManagerService deletes by it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE app_analysis_table (_id INTEGER PRIMARY KEY, column_name TEXT, column_package_name TEXT, column_class_name TEXT, column_date LONG, column_day_of_week TEXT, column_time LONG, column_latitude TEXT, column_longitude TEXT, column_headset_plug BOOLEAN, column_inflow_channel TEXT, column_extra1 TEXT, column_extra2 TEXT, column_extra3 TEXT, column_extra4 TEXT, column_extra5 TEXT, seq INTEGER);";

    private static Context appContext;

    /**
     * This must run before any getContentUri variant, because it is what sets appContext; before
     * that, getAuthority would dereference null. For package p, the database file is
     * p_app_analysis.db.
     */
    public static String getDatabaseName(Context ctx) {
        appContext = ctx.getApplicationContext();
        return appContext.getPackageName() + "_" + DATABASE_NAME;
    }

    private static String getAuthority() {
        return appContext.getPackageName() + ".authorities.PROVIDER";
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + TABLE_NAME + "?" + DatabaseProvider.PARAMETER_NOTIFY + "=" + true);
    }

    public static Uri getContentUriNoNotification() {
        return  Uri.parse("content://" + getAuthority() + "/" + TABLE_NAME + "?" + DatabaseProvider.PARAMETER_NOTIFY + "=" + false);
    }

    public static Uri getContentUri(long id, boolean notify) {
        // The id adds a second path segment, which DatabaseProvider turns into an _id filter, not
        // a seq filter.
        return Uri.parse("content://" + getAuthority() + "/" + TABLE_NAME + "/" + id + "?" + DatabaseProvider.PARAMETER_NOTIFY + "=" + notify);
    }
}
