package com.cysanix.cardviewer.controller.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The card contract database behind CardContractProvider: the card homes (Home), the cards placed
 * on them (MiniCard) and the member's account (UserInfo). A new database holds one home, the
 * default home, named by the first entry of R.array.default_card_home_list.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "cardcontract.db";
	private static final int DATABASE_VERSION = 1;

	public static final long DEFAULT_HOME_ID = 1;

	private final Context mContext;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Home (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE MiniCard (_id INTEGER PRIMARY KEY AUTOINCREMENT, home_id INTEGER, card_id TEXT, title TEXT,"
				+ " type INTEGER DEFAULT 0, height INTEGER DEFAULT -1, page_index INTEGER DEFAULT -1, tile_index INTEGER DEFAULT -1,"
				+ " enabled INTEGER DEFAULT 1, locked INTEGER DEFAULT 0, fixed INTEGER DEFAULT 0, built_in INTEGER DEFAULT 0,"
				+ " is_new INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE UserInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, auth_value TEXT, login_type INTEGER DEFAULT 0,"
				+ " email TEXT, nickname TEXT)");

		ContentValues values = new ContentValues();
		values.put("_id", DEFAULT_HOME_ID);
		values.put("name", mContext.getResources().getStringArray(com.cysanix.cardviewer.R.array.default_card_home_list)[0]);
		db.insert("Home", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
