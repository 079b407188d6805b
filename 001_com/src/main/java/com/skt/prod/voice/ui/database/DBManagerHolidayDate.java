/*
 * Keeps one process-wide manager for a holiday-date SQLite database. It streams a bundled raw
 * resource onto external storage and finds one HolidayDate row by its Holiday column. Presence is
 * judged only by the file existing at DatabaseHelperHolidayDate.DATABASE_FULL_PATH. The helper is
 * fetched lazily and held as one counted use until release. release keeps the singleton, so the
 * same manager fetches a new helper on its next query.
 */
package com.skt.prod.voice.ui.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.database.data.HolidayDate;
import com.skt.prod.voice.ui.util.Logger2;
import com.skt.prod.voice.ui.util.ProgressHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManagerHolidayDate {
    private static final String TAG = DBManagerHolidayDate.class.getSimpleName();

    private static DBManagerHolidayDate mInstance;

    private DatabaseHelperHolidayDate mDbHelper;

    /**
     * Raw resource copied by moveDBfileFromRaw.
     */
    private int mResource = R.raw.sv_hd_date_161208;

    /**
     * The class lock ensures concurrent first calls share one instance.
     */
    public static DBManagerHolidayDate getInstance() {
        synchronized (DBManagerHolidayDate.class) {
            if (mInstance == null) {
                mInstance = new DBManagerHolidayDate();
            }
        }
        return mInstance;
    }

    private DatabaseHelperHolidayDate getHelper(Context context) {
        if (mDbHelper == null) {
            mDbHelper = DatabaseHelperHolidayDate.getHelper(context);
        }
        return mDbHelper;
    }

    /**
     * Returns this manager's use of DatabaseHelperHolidayDate, which closes the database only when
     * its count reaches zero. mInstance is not cleared.
     */
    public void release() {
        if (mDbHelper != null) {
            OpenHelperManager.releaseHelper();
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Only tests that the file exists, so a file whose table has no rows still counts as present.
     */
    public boolean hasHolidayDateDB(Context context) {

        boolean result = false;

        try {
            File file = new File(DatabaseHelperHolidayDate.DATABASE_FULL_PATH);
            if (file.exists()) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Overwrites DATABASE_FULL_PATH with the raw resource in 8 KB chunks. On an IOException the
     * partially written file is deleted.
     */
    public void moveDBfileFromRaw(Context context) {

        File dbPath = new File(DatabaseHelperHolidayDate.DATABASE_PATH);

        if (dbPath != null) {
            if (!dbPath.exists()) {
                dbPath.mkdirs();
            }

            File f = new File(DatabaseHelperHolidayDate.DATABASE_FULL_PATH);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().openRawResource(mResource);

                Logger2.e(TAG, "copy path = " + DatabaseHelperHolidayDate.DATABASE_FULL_PATH);

                f.createNewFile();

                fos = new FileOutputStream(f);
                byte[] buffer = new byte[8192];
                int read;
                // The loop ends when read returns -1, and only the bytes read in each pass are
                // written.
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.close();

            } catch (IOException e) {
                Logger2.e(TAG, "err = "+e.toString());
                f.delete();
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
            }
        }


    }

    /**
     * Ignores null streams. A failed close is logged instead of thrown, so the finally block
     * cannot fail.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger2.e(TAG, "close err = " + e.toString());
            }
        }
    }

    /**
     * The text is passed to LIKE without % signs, so it must match the whole Holiday value. For
     * example, "Christmas" matches "Christmas" but not "Christmas Day". Returns the first matching
     * row, or null.
     */
    public HolidayDate getHoliday(Context context, String holiday){
        HolidayDate result = null;

        try {
            ProgressHelper.s("getHoliday");

            List<HolidayDate> holidays = new ArrayList<>();

            Dao<HolidayDate, Integer> holidayDateDao = getHelper(context).getHolidayDateDao();

            QueryBuilder<HolidayDate, Integer> queryBuilder = holidayDateDao.queryBuilder();

            // For null or empty input no query runs: holidays stays empty, the log reports 0 and
            // null is returned.
            if (!TextUtils.isEmpty(holiday)) {
                queryBuilder.where().like("Holiday", holiday);
                holidays = queryBuilder.query();
            }

            ProgressHelper.e(context);

            Logger2.d(context, TAG,"검색결과 "+holidays.size()+"건");

            // Takes only the first row the query returned; no ordering is applied.
            for (HolidayDate holidayResult : holidays) {
                result = holidayResult;
                break;
            }

        } catch (SQLException e) {
            Logger2.e(TAG, "SQLException e = " +e.toString());
            // The SQLException is rethrown unchecked, and ProgressHelper.e is skipped on this
            // path.
            throw new RuntimeException("show fail", e);
        }

        return result;
    }
}
