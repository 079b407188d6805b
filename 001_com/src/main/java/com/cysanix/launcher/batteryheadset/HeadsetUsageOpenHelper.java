/*
 * Creates the headset database with a single table of intent strings and usage counts, taking its
 * column names from HeadsetUsageDatabase.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class HeadsetUsageOpenHelper extends SQLiteOpenHelper {
	  public static final String TABLE_NAME = "headset_usage";
	  private static final String DATABASE_NAME = "headset";
	  /**
	   * Raising this value makes onUpgrade run on existing databases.
	   */
	  private static final int DATABASE_VERSION = 1;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_NAME + "( _id integer primary key, " 
	      + HeadsetUsageDatabase.INTENT + " text not null, " 
	      + HeadsetUsageDatabase.COUNT  + " int" 
	      +");";

	  public HeadsetUsageOpenHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    // _id is an integer primary key, so SQLite assigns it whenever an insert leaves it out.
	    database.execSQL(DATABASE_CREATE);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(HeadsetUsageOpenHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Any version change drops the table and recreates it empty, so every stored count is
	    // lost.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(db);
	  }
}
