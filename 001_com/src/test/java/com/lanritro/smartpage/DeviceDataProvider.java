/*
 * Answers content queries for call log, calendar instance and contacts URIs from one in-memory
 * SQLite database held in a static field. db creates the three tables on first use, and tests fill
 * them directly through it. reset closes the database, so the next db call starts empty. query
 * picks the table by the URI's first path segment and returns an empty calls result for any other
 * URI.
 */
package com.lanritro.smartpage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;

import com.cysanix.launcher.QueryOnlyProvider;

import java.util.HashMap;
import java.util.List;

/**
 * The device's call log, calendar and contacts for the tests (Robolectric has none): one SQLite
 * table per kind, queried as the platform providers answer their URIs.
 */
public class DeviceDataProvider extends QueryOnlyProvider {
	public static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";
	/**
	 * Static, so every provider instance and the test code share one database until reset.
	 */
	private static SQLiteDatabase db;

	public static SQLiteDatabase db() {
		if (db == null) {
			// A null path gives an in-memory database, so its rows are gone once it is closed.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, new INTEGER)");
			db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, \"begin\" INTEGER, \"end\" INTEGER, title TEXT,"
					+ " description TEXT, eventLocation TEXT, allDay INTEGER, visible INTEGER DEFAULT 1)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, display_name TEXT,"
					+ " has_phone_number INTEGER, photo_uri TEXT, data1 TEXT, data2 INTEGER)");
		}
		return db;
	}

	public static void reset() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (!path.isEmpty() && path.get(0).equals("calls")) {
			// as the platform's call log provider: its columns only, strict grammar (no LIMIT in the
			// sort order), the number of rows as the URI parameter limit
			SQLiteQueryBuilder calls = new SQLiteQueryBuilder();
			calls.setTables("calls");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (String column : new String[]{"_id", "number", "date", "type", "new"}) {
				columns.put(column, column);
			}
			calls.setProjectionMap(columns);
			// With a projection map and strict mode, a requested column outside the five mapped
			// ones is rejected instead of being passed to SQL.
			calls.setStrict(true);
			calls.setStrictGrammar(true);
			// The limit query parameter becomes the SQL LIMIT; when it is absent it is null, and
			// no limit applies.
			return calls.query(db(), projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY));
		}
		// begin and end are SQL words, so every column is quoted
		if (projection != null) {
			String[] quoted = new String[projection.length];
			for (int i = 0; i < projection.length; i++) {
				quoted[i] = "\"" + projection[i] + "\"";
			}
			projection = quoted;
		}
		String first = path.isEmpty() ? "" : path.get(0);
		if (first.equals("instances")) {
			// Segments 2 and 3 are the range bounds: instances/when/1000/2000 gives rows with
			// begin from 1000 to 2000 inclusive, sorted by begin. A non-numeric bound throws
			// NumberFormatException.
			String range = "\"begin\" >= " + Long.parseLong(path.get(2)) + " AND \"begin\" <= " + Long.parseLong(path.get(3));
			return db().query("instances", projection, selection == null ? range : range + " AND (" + selection + ")", selectionArgs, null, null, "\"begin\"");
		} else if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
			String phones = "mimetype = '" + PHONE_TYPE + "'";
			return db().query("data", projection, selection == null ? phones : phones + " AND (" + selection + ")", selectionArgs, null, null, null);
		} else if (first.equals("data")) {
			return db().query("data", projection, selection, selectionArgs, null, null, null);
		} else if (first.equals("phone_lookup")) {
			// phone_lookup/<number> ignores the caller's selection and matches the number exactly
			// in data1 among phone rows.
			return db().query("data", projection, "mimetype = ? AND data1 = ?", new String[]{PHONE_TYPE, path.get(1)}, null, null, null);
		}
		// The condition 0 matches no row, so unknown URIs get an empty cursor with the requested
		// columns.
		return db().query("calls", projection, "0", null, null, null, null);
	}
}
