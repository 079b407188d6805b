/*
 * Exposes two SQLite tables, opened through SettingDatabaseHelper, as a ContentProvider. Each
 * operation matches the URI to a table and, for "/#" URIs, adds an _id filter. Insert, update and
 * delete then call notifyChange on the same URI. query registers its cursor on the URI, so
 * observers of a returned cursor hear about later writes.
 */
package com.cysanix.cfw.internal.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the "global" and "card" tables under com.cysanix.cfw.setting.provider. Collection URIs act on
 * many rows, and "/#" URIs act on one row by _id.
 */
public class SettingContractProvider extends ContentProvider {
    /**
     * Set in onCreate, and every operation opens its database through it.
     */
    private SettingDatabaseHelper dbHelper;

    /**
     * These codes are returned by uriMatcher.match. An unmatched URI yields NO_MATCH, which every
     * switch sends to its default branch to throw.
     */
    private static final int GLOBAL = 10;
    private static final int GLOBAL_ITEM = 20;
    private static final int CARD = 30;
    private static final int CARD_ITEM = 40;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.cysanix.cfw.setting.provider", "global", GLOBAL);
        // "#" matches only a numeric segment, so the item branches read an _id made of digits. For
        // example, ".../card/7" matches CARD_ITEM with id "7".
        uriMatcher.addURI("com.cysanix.cfw.setting.provider", "global/#", GLOBAL_ITEM);
        uriMatcher.addURI("com.cysanix.cfw.setting.provider", "card", CARD);
        uriMatcher.addURI("com.cysanix.cfw.setting.provider", "card/#", CARD_ITEM);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SettingDatabaseHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case GLOBAL:
                queryBuilder.setTables("global");
                break;
            case GLOBAL_ITEM:
                queryBuilder.setTables("global");
                // SQLiteQueryBuilder ANDs this clause with the caller's selection. For example,
                // global/3 with selection "key=?" filters on _id=3 and key=?.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case CARD:
                queryBuilder.setTables("card");
                break;
            case CARD_ITEM:
                queryBuilder.setTables("card");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // getWritableDatabase can create or upgrade the database on first use, even for a read.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // This lets a later notifyChange on this URI reach observers of the cursor so they can
        // requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only collection URIs are accepted, so inserting into an item URI such as "card/5"
        // throws.
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        switch (uriType) {
            case GLOBAL:
                // SQLiteDatabase.insert returns -1 on failure. The returned URI then holds "-1",
                // and notifyChange still fires.
                id = db.insert("global", null, values);
                break;
            case CARD:
                id = db.insert("card", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // The result is the bare row id as a URI (for example "12"), not appended to the table
        // URI.
        return Uri.parse(Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted;
        switch (uriType) {

            case GLOBAL:
                // A null selection deletes every row of the table.
                rowsDeleted = db.delete("global", selection, selectionArgs);
                break;

            case GLOBAL_ITEM:
                String globalId = uri.getLastPathSegment();
                // With an empty selection only the id filters. Otherwise the caller's selection is
                // parenthesized before the AND, so an OR inside it stays within this row. For
                // example, card/7 with "name=?" becomes "_id=7 and (name=?)".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("global", "_id=" + globalId, null);
                } else {
                    rowsDeleted = db.delete("global", "_id=" + globalId + " and (" + selection + ")", selectionArgs);
                }
                break;

            case CARD:
                rowsDeleted = db.delete("card", selection, selectionArgs);
                break;

            case CARD_ITEM:
                String cardId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("card", "_id=" + cardId, null);
                } else {
                    rowsDeleted = db.delete("card", "_id=" + cardId + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated;

        switch (uriType) {
            case GLOBAL:
                // A null selection updates every row of the table.
                rowsUpdated = db.update("global", values, selection, selectionArgs);
                break;

            case GLOBAL_ITEM:
                String globalId = uri.getLastPathSegment();
                // This has the same id-and-selection combination as delete, so an item update
                // touches at most the one row with that _id.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("global", values, "_id=" + globalId, null);
                } else {
                    rowsUpdated = db.update("global", values, "_id=" + globalId + " and (" + selection + ")", selectionArgs);
                }
                break;

            case CARD:
                rowsUpdated = db.update("card", values, selection, selectionArgs);
                break;

            case CARD_ITEM:
                String cardId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("card", values, "_id=" + cardId, null);
                } else {
                    rowsUpdated = db.update("card", values, "_id=" + cardId + " and (" + selection + ")", selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when zero rows were updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
