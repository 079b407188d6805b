/*
 * Exposes three SQLite tables, Home, MiniCard and UserInfo, through a ContentProvider whose
 * UriMatcher maps each table path and its "/#" row form to an integer code. Every operation first
 * matches the URI and picks the table from that code. For a row URI it also adds an "_id=<last
 * segment>" condition. An unmatched URI throws IllegalArgumentException before any SQL runs. The
 * DatabaseHelper created in onCreate serves every later call, and the write methods call
 * notifyChange on the URI they were given, the same URI that query registers on its cursor.
 */
package com.cysanix.cardviewer.controller.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cysanix.cfw.L;

public class CardContractProvider extends ContentProvider {
	private DatabaseHelper dbHelper;
	/**
	 * Match codes that uriMatcher returns: each table has a whole-table code and a single-row code
	 * ten above it, and every switch below branches on them.
	 */
	private static final int HOME = 10;
	private static final int HOME_ID = 20;
	private static final int MINI_CARD = 30;
	private static final int MINI_CARD_ID = 40;
	private static final int USER_INFO = 50;
	private static final int USER_INFO_ID = 60;

	private static final UriMatcher uriMatcher;

	static {
		// NO_MATCH is returned for any URI not registered below, which sends each switch to its
		// default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "home", HOME);
		// "#" matches only a numeric segment, so in the _ID cases getLastPathSegment is a number;
		// home/5 gives "5" and the condition _id=5.
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "home/#", HOME_ID);
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "minicard", MINI_CARD);
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "minicard/#", MINI_CARD_ID);
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "userinfo", USER_INFO);
		uriMatcher.addURI("com.cysanix.cardviewer.cardcontract.provider", "userinfo/#", USER_INFO_ID);
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; this single helper instance backs query,
		// insert, delete and update.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// For a row URI, SQLiteQueryBuilder joins the appended id condition with the caller's
		// selection by AND, so selectionArgs still bind only the caller's placeholders.
		switch (uriMatcher.match(uri)) {
			case HOME:
				queryBuilder.setTables("Home");
				break;
			case HOME_ID:
				queryBuilder.setTables("Home");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case MINI_CARD:
				queryBuilder.setTables("MiniCard");
				break;
			case MINI_CARD_ID:
				queryBuilder.setTables("MiniCard");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case USER_INFO:
				queryBuilder.setTables("UserInfo");
				break;
			case USER_INFO_ID:
				queryBuilder.setTables("UserInfo");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

        SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The two nulls are groupBy and having, so rows come back ungrouped, ordered by sortOrder.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the request URI lets holders of this cursor hear the notifyChange calls that
		// the write methods make for that URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		L.d();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id;
		// Only whole-table codes are accepted here; a row URI such as home/5 falls to default and
		// throws.
		switch (uriMatcher.match(uri)) {
			case HOME:
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails;
				// either value is passed on unchanged.
				id = db.insert("Home", null, values);
				break;
			case MINI_CARD:
				id = db.insert("MiniCard", null, values);
				break;
			case USER_INFO:
				id = db.insert("UserInfo", null, values);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
        }
		getContext().getContentResolver().notifyChange(uri, null);
		L.d("id = " + id);
		// The returned Uri is just the id as text, for example "7" for row 7, not a path under the
		// provider's authority.
		return Uri.parse(Long.toString(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		String id = null;
		switch (uriMatcher.match(uri)) {
			case HOME:
				// A null selection makes SQLiteDatabase.delete remove every row of the table.
				count = db.delete("Home", selection, selectionArgs);
				break;
			case HOME_ID:
				id = uri.getLastPathSegment();
				// The id always comes first, giving for example "_id=5 and (name=?)". Without a
				// selection the args are dropped, because the id clause has no placeholders.
				if (!TextUtils.isEmpty(selection)) {
					count = db.delete("Home", "_id=" + id + " and (" + selection + ")", selectionArgs);
				} else {
					count = db.delete("Home", "_id=" + id, null);
				}
				break;
			case MINI_CARD:
				count = db.delete("MiniCard", selection, selectionArgs);
				break;
			case MINI_CARD_ID:
				// Same id-first composition as the Home row case.
				id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					count = db.delete("MiniCard", "_id=" + id + " and (" + selection + ")", selectionArgs);
				} else {
					count = db.delete("MiniCard", "_id=" + id, null);
				}
				break;
			case USER_INFO:
				count = db.delete("UserInfo", selection, selectionArgs);
				break;
			case USER_INFO_ID:
				id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					count = db.delete("UserInfo", "_id=" + id + " and (" + selection + ")",
					                  selectionArgs);
				} else {
					count = db.delete("UserInfo", "_id=" + id, null);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified whether or not any row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		String id = null;
		// Mirrors delete: whole-table codes pass selection through, row codes prefix the id, so
		// minicard/3 with selection "seen=?" updates where "_id=3 and (seen=?)".
		switch (uriMatcher.match(uri)) {
			case HOME:
				// values must hold at least one column; SQLiteDatabase.update throws on an empty
				// ContentValues.
				count = db.update("Home", values, selection, selectionArgs);
				break;
			case HOME_ID:
				id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					count = db.update("Home", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				} else {
					count = db.update("Home", values, "_id=" + id, null);
				}
				break;
			case MINI_CARD:
				count = db.update("MiniCard", values, selection, selectionArgs);
				break;
			case MINI_CARD_ID:
				id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					count = db.update("MiniCard", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				} else {
					count = db.update("MiniCard", values, "_id=" + id, null);
				}
				break;
			case USER_INFO:
				count = db.update("UserInfo", values, selection, selectionArgs);
				break;
			case USER_INFO_ID:
				id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					count = db.update("UserInfo", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				} else {
					count = db.update("UserInfo", values, "_id=" + id, null);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
