/*
 * Gives one shared SQLiteOpenHelper for categories_new.db. Before the helper is first built, the
 * database file is copied from the same-named asset, so the first open finds the shipped file.
 * onCreate uses CREATE TABLE IF NOT EXISTS, so it leaves an existing apps table as it is.
 */
package com.cysanix.launcher.datasource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens categories_new.db. On first use the database shipped in the app's assets is copied to
 * the databases folder; its "apps" table maps packages to category ids.
 */
public class CategoryDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static CategoryDbHelper instance;

	/**
	 * Synchronized so that two threads cannot both copy the file and build a helper; the
	 * application context keeps the singleton from holding on to an Activity.
	 */
	public static synchronized CategoryDbHelper getInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			copyShippedDatabase(appContext);
			instance = new CategoryDbHelper(appContext);
		}
		return instance;
	}

	private CategoryDbHelper(Context context) {
		super(context, CategoryDatabase.DATABASE_NAME_NEW, null, DATABASE_VERSION);
	}

	private static void copyShippedDatabase(Context context) {
		File dbFile = context.getDatabasePath(CategoryDatabase.DATABASE_NAME_NEW);
		// An existing file is never overwritten, even if it has been changed since the copy.
		if (dbFile.exists()) return;
		dbFile.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(CategoryDatabase.DATABASE_NAME_NEW);
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// A half-written copy is removed, so a later open gets an empty database built by
			// onCreate instead of a broken file.
			dbFile.delete();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the field names of AppRow.Column.
		db.execSQL("CREATE TABLE IF NOT EXISTS apps (package TEXT PRIMARY KEY, category_id INTEGER, app_name_add TEXT)");
	}

	/**
	 * With version 1 there is no older schema to move from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
