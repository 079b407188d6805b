/*
 * Provides an ORMLite open helper for the holiday-date SQLite file, held at an absolute path on
 * external storage. One static instance is shared process-wide, with a usage counter. Each
 * getHelper call adds a use and each close removes one. Only the close that brings the count to
 * zero closes the database, drops the cached DAO and clears the static instance, so the next
 * getHelper creates a fresh helper.
 */
package com.skt.prod.voice.ui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.skt.prod.voice.ui.database.data.HolidayDate;
import com.skt.prod.voice.ui.util.Logger2;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelperHolidayDate extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "sv_hd_date_161208.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Resolved once at class load; every path below stays fixed for the life of the process.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DATABASE_PATH = ROOT_PATH + File.separator + "SmartVoice";
    public static final String DATABASE_FULL_PATH = DATABASE_PATH + File.separator + DATABASE_NAME;

    private static final String TAG = DatabaseHelperHolidayDate.class.getSimpleName();

    private Dao<HolidayDate, Integer> mHolidayDateDao;

    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private static DatabaseHelperHolidayDate helper = null;

    /**
     * Synchronized so concurrent first calls share one instance. The counter grows on every call,
     * including reuse, so each call needs one matching close.
     */
    public static synchronized DatabaseHelperHolidayDate getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelperHolidayDate(context);
        }

        usageCounter.incrementAndGet();
        return helper;
    }

    public DatabaseHelperHolidayDate(Context context) {
        // An absolute path as the name makes the open helper use that file rather than the app's
        // private database directory.
        super(context, DatabaseHelperHolidayDate.DATABASE_FULL_PATH, null, DATABASE_VERSION);
    }

    /**
     * Counts rows through the DAO, so it opens the database, unlike the file-existence check in
     * DBManagerHolidayDate.
     */
    public boolean hasHolidayDateDB() throws SQLException {
        //if count is 0 , DB is empty.
        long count = getHolidayDateDao().countOf();
        return count != 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HolidayDate.class);
        } catch (SQLException e) {
            Logger2.e(TAG, "Could not create new table for Thing");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, HolidayDate.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Logger2.e(TAG, "Could not upgrade the table for Thing");
        }
    }

    /**
     * Cached per helper instance and cleared by the final close.
     */
    public Dao<HolidayDate, Integer> getHolidayDateDao() throws SQLException {
        if (mHolidayDateDao == null) {
            mHolidayDateDao = getDao(HolidayDate.class);
        }
        return mHolidayDateDao;
    }

    @Override
    public void close() {
        if (DatabaseHelperHolidayDate.usageCounter.decrementAndGet() == 0) {
            super.close();
            mHolidayDateDao = null;

            helper = null;
        }
    }
}
