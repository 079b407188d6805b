package com.cysanix.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often and when each search result was picked: one row per item type, and one per app
 * (keyed by its intent URI), with the total (rcount), the counts per time of day (rcount1 to
 * rcount5) and the last pick (rtime).
 */
public class SearchCountDb extends SQLiteOpenHelper {

	/**
	 * Held around a read and the write that follows it.
	 */
	public static final Object LOCK = new Object();

	private static final String DATABASE_NAME = "searchcount.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "searchcount";

	public SearchCountDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " itemType TEXT, intent TEXT, rtime INTEGER,"
				+ " rcount INTEGER, rcount1 INTEGER, rcount2 INTEGER, rcount3 INTEGER,"
				+ " rcount4 INTEGER, rcount5 INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(TABLE, projection, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	public long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(TABLE, values, whereClause, whereArgs);
	}
}
