/*
 * Groups a list of apps into sections keyed by a value SQLite computes from the first character of
 * each title. getSectionMap loads every title, with its list position, into a throwaway in-memory
 * database. It asks GET_PHONEBOOK_INDEX for each row's key under the default locale and collects
 * the apps per key. The class also offers a lazily created singleton, but the mapping method is
 * static and keeps no state.
 */
package com.cysanix.launcher.datasource.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cysanix.launcher.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AppSectionMapper {

	private static AppSectionMapper sInstance = null;
    private AppSectionMapper(){
    }
    
    public static AppSectionMapper getInstance(){
        if(sInstance == null){
            synchronized (AppSectionMapper.class) {
                if(sInstance == null){
                	sInstance = new AppSectionMapper();
                }
            }
        }
        return sInstance;
    }
    
	@SuppressWarnings("deprecation")
	public static HashMap<String, ArrayList<AppInfo>> getSectionMap(ArrayList<AppInfo> apps) {
		SQLiteDatabase db = null;
		Cursor c = null;

		HashMap<String, ArrayList<AppInfo>> sorted;
		try {
			sorted = new HashMap<String, ArrayList<AppInfo>>();
			// A null path gives an in-memory database that disappears when closed, so nothing
			// carries over between calls.
			db = SQLiteDatabase.create(null);
			db.beginTransaction();
			db.execSQL("CREATE TABLE temptable (_id INTEGER PRIMARY KEY," + "appIndex INTEGER," + "title TEXT);");
			AppInfo item = null;
			for (int i = 0; i < apps.size(); i++) {
				item = apps.get(i);
				ContentValues initialValues = new ContentValues();
				// appIndex records the position in apps, so each cursor row can be mapped back to
				// the original AppInfo object.
				initialValues.put("appIndex", i);
				initialValues.put("title", (String) item.title);
				db.insert("temptable", null, initialValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();

			// Ordering by appIndex keeps each section's list in input order: if apps 0 and 2 share
			// a key, that list holds app 0 then app 2.
			c = db.query(
						"temptable", 
						new String[] {
							"GET_PHONEBOOK_INDEX(SUBSTR(title,1,1),'"
								+ Locale.getDefault().toString() + "') AS letter",
								"appIndex", "title" }, null, null, null, null,
								"appIndex");

			ArrayList<AppInfo> t;
			for(int i = 0; i < c.getCount(); i++) {
				c.moveToNext();
				String key = c.getString(0);
				if(TextUtils.isEmpty(key)) {
					key="#";
				}
				int appIndex = c.getInt(1);
				if (sorted.containsKey(key)) {
					t = sorted.get(key);
				} else {
					t = new ArrayList<AppInfo>();
					sorted.put(key, t);
				}
				t.add(apps.get(appIndex));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return sorted;
	}
}
