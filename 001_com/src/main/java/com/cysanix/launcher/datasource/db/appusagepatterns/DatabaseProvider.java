/*
 * Exposes one SQLite database through a ContentProvider, using the first path segment of each
 * content URI as the table name. ParsedUri turns a URI plus an optional selection into a table, a
 * where clause and arguments, and a second path segment becomes an _id filter. Single inserts
 * assign seq as one more than the current maximum inside a transaction. Each write that changes
 * rows calls notifyChange, which notifies observers only when the URI's notify parameter is absent
 * or "true". The SQLiteOpenHelper is UsageDatabaseHelper's shared instance, fetched in onCreate.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DatabaseProvider extends ContentProvider {
    private static final String logTag = DatabaseProvider.class.getSimpleName();

    public static final String AUTHORITY   = "com.cysanix.launcher.authorities.PROVIDER";
    public static final String PARAMETER_NOTIFY = "notify";

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Building the database name here also stores the application context in UsageContract,
        // which its content-URI builders need later.
        dbHelper = UsageDatabaseHelper.getInstance(
                getContext(),
                UsageContract.DATABASE_VERSION,
                UsageContract.getDatabaseName(getContext()),
                UsageContract.TABLE_NAME,
                UsageContract.CREATE_TABLE);

        return true;
    }

    /**************
     * QUERY
     **************/

    @Override
    public String getType(Uri uri) {
        ParsedUri args = new ParsedUri(uri, null, null);

        // No selection is passed, so only a URI with an id segment yields a where clause. For
        // example, .../app_analysis_table gives vnd.android.cursor.dir/app_analysis_table and
        // .../app_analysis_table/5 gives the item type.
        return TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" + args.table : "vnd.android.cursor.item/" + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ParsedUri args = new ParsedUri(uri, selection, selectionArgs);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        // Registering the query URI lets observers of this cursor hear later notifyChange calls on
        // it.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /**************
     * INSERT
     **************/

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri newUri = null;
        // Insert accepts only a bare table URI; a URI with an id segment throws
        // IllegalArgumentException.
        ParsedUri args = new ParsedUri(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId;
        db.beginTransaction();
        try {
        // The maximum is read and the row inserted in one transaction. With seq values 0 to 4
        // present, the new row gets 5. On an empty table max(seq) is NULL, so the whole expression
        // is NULL.
        String sql =  "select max(seq) + 1 from " + args.table;
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        int newSeq = cursor.getInt(0);
        cursor.close();

        // This puts seq into the caller's own ContentValues object.
        initialValues.put("seq", newSeq);

        rowId = db.insert(args.table, null, initialValues);
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // db.insert returns -1 on failure, so newUri stays null and no notification is sent.
        if (rowId > 0) {
            newUri = ContentUris.withAppendedId(uri, rowId);
            notifyChange(newUri);
        }
        return newUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        ParsedUri args = new ParsedUri(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All rows share one transaction. If any insert returns -1, the method returns 0 before
        // setTransactionSuccessful, and endTransaction in the finally block rolls back the rows
        // already inserted.
        db.beginTransaction();

        try {
            // Unlike insert, this path assigns no seq; each ContentValues is stored as given.
            for (ContentValues value : values) {
                if (db.insert(args.table, null, value) < 0) {
                    return count;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        notifyChange(uri);
        count = values.length;
        return count;
    }

    /**************
     * DELETE
     **************/

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        ParsedUri args = new ParsedUri(uri, selection, selectionArgs);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Log.d(logTag, "delete - args.where : " + args.where + ", args.args : " + args.args);
        int result = db.delete(args.table, args.where, args.args);
        // Notification only follows an actual change, so deleting nothing leaves observers quiet.
        if (result > 0) notifyChange(uri);
        return result;
    }

    /********
     * UPDATE
     ********/

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ParsedUri args = new ParsedUri(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int result = db.update(args.table, values, args.where, args.args);
        if (result > 0) notifyChange(uri);
        return result;
    }

    /** Table, selection and selection arguments taken from a content URI. */
    static class ParsedUri {

        public final String table;
        public final String where;
        public final String[] args;

        /**
         * With one segment, the caller's selection is used as is. With two segments, the second
         * must be a numeric id read by ContentUris.parseId, and any caller selection is rejected.
         * For /app_analysis_table/12 the where clause becomes _id=12.
         */
        ParsedUri(Uri uri, String where, String[] args) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                this.where = where;
                this.args = args;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(where))
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                this.table = uri.getPathSegments().get(0);
                this.where = "_id=" + ContentUris.parseId(uri);
                this.args = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        ParsedUri(Uri uri) {
            if (uri.getPathSegments().size() != 1)
                throw new IllegalArgumentException("Invalid URI: " + uri);
            this.table = uri.getPathSegments().get(0);
            this.where = null;
            this.args = null;
        }
    }

    private void notifyChange(Uri uri) {
        // Notification is skipped for any notify value other than "true";
        // getContentUriNoNotification sets notify=false to suppress it.
        String notify = uri.getQueryParameter(DatabaseProvider.PARAMETER_NOTIFY);
        if (notify == null || "true".equals(notify))
            getContext().getContentResolver().notifyChange(uri, null);
    }
}
