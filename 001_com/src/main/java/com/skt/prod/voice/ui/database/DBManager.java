/*
 * Holds one process-wide manager for a world-clock SQLite database. It copies a bundled database
 * file onto external storage and reports whether the copied table has rows. It also resolves a
 * country and/or city name to one WorldClock row. Queries go through a DatabaseHelper that is
 * fetched once and held as a single counted use until release. Copy the file before the first
 * query: the helper opens DATABASE_FULL_PATH directly, and a missing file becomes a new database
 * with an empty table.
 */
package com.skt.prod.voice.ui.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.skt.prod.voice.engine.util.Nlog;
import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.database.data.WorldClock;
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

public class DBManager {
    private static final String TAG = DBManager.class.getSimpleName();

    /**
     * Created under the class lock on first request and set back to null by release, so the next
     * getInstance builds a fresh manager.
     */
    private static DBManager mInstance;

    /**
     * Null until the first DB check or query, and cleared again by release.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Column pairs tried in this order for a combined search. The first pair that returns any row
     * wins, so CountryKr/CityKr is queried before the alias and plain-name columns.
     */
    private String[][] CLOCK_FIELD_ALL = new String[][]{
            {"CountryKr", "CityKr"},
            {"CountryKrAlias", "CityKrAlias"},
            {"Country", "City"},
            {"CountryKrAlias", "CityKr"},
            {"CountryKr", "CityKrAlias"}
    };
    /**
     * Columns tried in order when only a country is given; a later column is queried only if the
     * earlier ones returned nothing.
     */
    private String[] CLOCK_FIELD_COUNTRY = new String[]{"CountryKr",
                                                        "CountryKrAlias",
                                                        "Country"};
    /**
     * Same fallback order, used when only a city is given.
     */
    private String[] CLOCK_FIELD_CITY = new String[]{"CityKr",
                                                     "CityKrAlias",
                                                     "City"};

    /**
     * Raw resource that moveDBfileFromRaw streams to DATABASE_FULL_PATH.
     */
    private int mResource = R.raw.smartvoice_0928_02;

    /**
     * The null check runs under the class lock, so concurrent first calls still create exactly one
     * instance.
     */
    public static DBManager getInstance() {
        synchronized (DBManager.class) {
            if (mInstance == null) {
                mInstance = new DBManager();
            }
        }
        return mInstance;
    }

    /**
     * DatabaseHelper.getHelper adds one to the helper's usage count. Caching the result means this
     * manager holds exactly one use until release gives it back.
     */
    private DatabaseHelper getHelper(Context context) {
        if (mDbHelper == null) {
            mDbHelper = DatabaseHelper.getHelper(context);
        }
        return mDbHelper;
    }

    /**
     * close() removes this manager's use from DatabaseHelper's counter; the database is really
     * closed only when that counter reaches zero.
     */
    public void release() {
        if (mDbHelper != null) {
            OpenHelperManager.releaseHelper();
            mDbHelper.close();
            mDbHelper = null;
        }
        // DaoManager caches DAOs per connection source. Clearing the cache keeps a later helper
        // from reusing DAOs built for the closed one.
        DaoManager.clearCache();
        mInstance = null;
    }

    /**
     * An SQLException here is printed and reported as false, the same as an empty table.
     */
    public boolean hasWorldClockDB(Context context) {
        boolean result = false;
        try {
            result = getHelper(context).hasWorldClockDB();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites DATABASE_FULL_PATH with the asset named DATABASE_NAME. The whole file is read
     * into one buffer sized by available(). An IOException is printed and leaves whatever was
     * already written.
     */
    public void moveDBfileFromAssets(Context context){

        File dbPath = new File(DatabaseHelper.DATABASE_PATH);

        // FileOutputStream cannot create missing parent directories, so the directory is made
        // first.
        if (!dbPath.exists()) {
            dbPath.mkdirs();
        }
        AssetManager mAssetManager = context.getResources().getAssets();

        byte[] buffer = null;
        File f = new File(DatabaseHelper.DATABASE_FULL_PATH);
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = mAssetManager.open(DatabaseHelper.DATABASE_NAME, AssetManager.ACCESS_BUFFER);
            long size = is.available();

            buffer = new byte[(int) size];
            is.read(buffer);
            is.close();

            // createNewFile does nothing when the file exists; the FileOutputStream below
            // truncates it, so an older copy is replaced.
            f.createNewFile();

            fos = new FileOutputStream(f);
            fos.write(buffer);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These closes matter when an exception skipped the explicit closes in the try block.
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * Streams the raw resource to DATABASE_FULL_PATH in 8 KB chunks, so memory use stays flat
     * whatever the file size. On an IOException the partial file is deleted rather than left where
     * the helper would open it.
     */
    public void moveDBfileFromRaw(Context context) {

        File dbPath = new File(DatabaseHelper.DATABASE_PATH);

        if (dbPath != null) {
            if (!dbPath.exists()) {
                dbPath.mkdirs();
            }

            File f = new File(DatabaseHelper.DATABASE_FULL_PATH);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().openRawResource(mResource);

                Logger2.e(TAG, "copy path = " + DatabaseHelper.DATABASE_FULL_PATH);

                f.createNewFile();

                fos = new FileOutputStream(f);
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, and only the bytes actually read are written.
                // For example, a 20000-byte file is written as 8192, 8192 and 3616 bytes.
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.close();

            } catch (IOException e) {
                Logger2.e(TAG, "err = "+e.toString());
                // The output stream is closed before the delete; the second close in finally then
                // has nothing left to do.
                closeQuietly(fos);
                f.delete();
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
            }
        }


    }

    /**
     * Ignores null so it can be called on streams that were never opened. It swallows IOException
     * so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns one match, chosen in this order: a single row, else the first capital, else the
     * first row, else null. SQL errors are rethrown unchecked.
     */
    public WorldClock getGMT(Context context, String country, String city){
        try {
            ProgressHelper.s("getGMT");

            // The surrounding % signs give a contains-match: "New York" becomes "%New York%". The
            // single-field branches also try "%NewYork%", with the spaces removed.
            String countryPattern = "%" + country + "%";
            String cityPattern = "%" + city + "%";

            List<WorldClock> result = new ArrayList<>();

            Dao<WorldClock, Integer> worldClockDao = getHelper(context).getWorldClockDao();

            QueryBuilder<WorldClock, Integer> queryBuilder = worldClockDao.queryBuilder();
            // Country-only and city-only inputs use their own column lists. The else branch covers
            // both given and both empty, and requires a country column and a city column to match
            // together.
            if (!TextUtils.isEmpty(country) && TextUtils.isEmpty(city)) {
                Nlog.e(context, TAG, "Only Country");
                for (String field : CLOCK_FIELD_COUNTRY) {
                    // Each call to where() replaces the previous condition, so each pass tests one
                    // column only. A match is accepted with or without spaces.
                    queryBuilder.where().like(field, countryPattern).or().like(field, countryPattern.replaceAll(" ", ""));
                    result = queryBuilder.query();

                    if (result.size() != 0) {
                        break;
                    }
                }
            } else if (TextUtils.isEmpty(country) && !TextUtils.isEmpty(city)) {
                Nlog.e(context, TAG, "Only City");
                for (String field : CLOCK_FIELD_CITY) {
                    queryBuilder.where().like(field, cityPattern).or().like(field, cityPattern.replaceAll(" ", ""));
                    result = queryBuilder.query();

                    if (result.size() != 0) {
                        break;
                    }
                }
            } else {
                Nlog.e(context, TAG, "Country and City");
                // In pair mode the spaces are kept, and both columns must match at once.
                for (int i = 0; i < CLOCK_FIELD_ALL.length; i++) {
                    String c = CLOCK_FIELD_ALL[i][0];
                    String p = CLOCK_FIELD_ALL[i][1];
                    queryBuilder.where().like(c, countryPattern).and().like(p, cityPattern);
                    result = queryBuilder.query();

                    if (result.size() != 0) {
                        break;
                    }
                }
            }

            // Paired with ProgressHelper.s above; when the query throws, the catch path skips this
            // call.
            ProgressHelper.e(context);

            Logger2.d(context, TAG,"검색결과 "+result.size()+"건");

            if (result.size() == 1) {
                return result.get(0);
            } else {
                // prefer the capital city when several entries match
                for (WorldClock worldClockResult : result) {
                    if (worldClockResult.getIsCapital()) {
                        return worldClockResult;
                    }
                }

                // Reached only when no row is a capital: three non-capital matches return the
                // first, and zero matches return null.
                if (result.size() > 0) {
                    return result.get(0);
                } else {
                    return null;
                }
            }

        } catch (SQLException e) {
            Logger2.e(TAG, "SQLException e = " +e.toString());
            // Callers receive SQL failures as unchecked exceptions.
            throw new RuntimeException("show fail", e);
        }
    }

}
