package com.cysanix.cfw.internal.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the settings provider with the tables global and card.
 */
public class SettingDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cfw_setting.db";
	private static final int DATABASE_VERSION = 1;

	public SettingDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE global (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT)");
		db.execSQL("CREATE TABLE card (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_context_id TEXT UNIQUE, meta_datas BLOB, removed_date INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS global");
		db.execSQL("DROP TABLE IF EXISTS card");
		onCreate(db);
	}
}
