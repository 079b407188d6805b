/*
 * Wraps the launcher's favorites storage: reads and writes rows through the favorites content URI
 * and manages the launcher.db file and two backup copies beside it. Id generation and helper
 * recreation are delegated to LauncherProvider's DatabaseHelper. Every query turns each cursor row
 * into a FavoritesDbInfo via readFavorite. Writes pick a notifying or non-notifying URI from a
 * notify flag, and batch writes go through LauncherModel.applyBatchSafely. createInstance must run
 * before getInstance, which returns null until then. Restoring a backup overwrites launcher.db and
 * then calls refresh to recreate the provider's database helper.
 */
package com.cysanix.launcher.datasource.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.LauncherProvider;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.CursorUtils;
import com.cysanix.launcher.util.LauncherLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class LauncherDatabaseManager {

	public static final String DATABASE_NAME = "launcher.db";
	public static final int DATABASE_VERSION_32 = 32;
	public static final int DATABASE_VERSION = 39;
	
	/**
	 * Used for the content resolver and to locate launcher.db and its backups; a later
	 * createInstance call with another context is ignored.
	 */
	private Context context;
	private static LauncherDatabaseManager sInstance;
	private LauncherDatabaseManager(Context context) {
		this.context = context;
	}
	
	public static void createInstance(Context context) {
		if (null == sInstance) {
			synchronized (LauncherDatabaseManager.class) {
				if (null == sInstance) {
					sInstance = new LauncherDatabaseManager(context);
				}
			}
		}
	}
	
	public static LauncherDatabaseManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Clears the provider's loaded-default flag and deletes launcher.db, recreating the helper. It
	 * then removes both backup copies, leaving nothing for restoreDB to copy back.
	 */
	public void reset() {
		LauncherProvider.setLoadedDefulatHome(false);
		deleteDatabase();
		deleteCategoryDb();
		deleteDefaultDb();
	}
	
	/**
	 * Deletes every favorites row whose item type is 100, 101 or 102. It opens launcher.db
	 * directly by path rather than through the content provider, then removes both backup files.
	 */
	public void initAutoFolder(Context context){
		SQLiteDatabase db = null;
		try {
			// Open as writable so updates can be done.
			String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			// The delete below runs once per row counted here, all inside one transaction; with an
			// empty table it does not run at all.
			long numValues = DatabaseUtils.queryNumEntries(db, "favorites");

			db.beginTransaction();
			try {
				for (int i = 0; i < numValues; ++i) {
					db.delete("favorites", FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + 
							FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + 
							FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?", new String[] { String.valueOf( 100 ), String.valueOf( 101 ), String.valueOf( 102 ) } );
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException e) {
			// A SQLite failure is printed and swallowed, and the backup files are still deleted
			// afterwards.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		deleteCategoryDb();
		deleteDefaultDb();
	}
	
	/**
	 * Both id generators go through LauncherApp's provider and its current database helper, so
	 * they reflect whatever helper refresh or deleteDatabase last created.
	 */
	public long generateNewItemId() {
		return LauncherApp.getLauncherProvider().getDatabaseHelper().generateNewItemId();
	}

	public long generateNewScreenId() {
		return LauncherApp.getLauncherProvider().getDatabaseHelper().generateNewScreenId();
	}
	
	public void updateMaxScreenId(long maxScreenId) {
		LauncherApp.getLauncherProvider().getDatabaseHelper().updateMaxScreenId(maxScreenId);
	}
	
	/**
	 * Called after launcher.db is replaced on disk, as restoreDB does. It recreates the provider's
	 * helper and passes the max item id read from the reopened database to updateMaxItemId.
	 */
	public void refresh() {
		LauncherApp.getLauncherProvider().reCreateDatabaseHelper(context);
		
		LauncherProvider.DatabaseHelper dbHelper = LauncherApp.getLauncherProvider().getDatabaseHelper();
	    long maxItemId = dbHelper.initializeMaxItemId(dbHelper.getReadableDatabase());
	    dbHelper.updateMaxItemId(maxItemId);
	}
	
	public static void setDbUpgradeCompleted(boolean upgradeCompleted) {
		LauncherProvider.setDbUpgradeCompleted(upgradeCompleted);
	}
	
	public static boolean isDbUpgraded() {
		return LauncherProvider.isDbUpgraded();
	}
	
	/**
	 * The writable database is opened only to learn its file path. The helper is closed before the
	 * file is deleted, and a new helper is created afterwards for later calls.
	 */
	public void deleteDatabase() {
		LauncherProvider.DatabaseHelper helper = LauncherApp.getLauncherProvider().getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		File dbFile = new File(db.getPath());
		helper.close();
		if (dbFile.exists()) {
			SQLiteDatabase.deleteDatabase(dbFile);
		}
		LauncherApp.getLauncherProvider().reCreateDatabaseHelper(context);
	}
	
	public synchronized void loadDefaultFavoritesIfNecessary( int origId ) {
		LauncherApp.getLauncherProvider().loadDefaultFavoritesIfNecessary( origId );
	}
	
	/**
	 * Returns rows with item type 100 in container -200, ordered by screen, then cellY, then
	 * cellX. On the same screen, a row at cellX 3, cellY 0 comes before one at cellX 0, cellY 1.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsAppInAllApps() {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
				 															FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? and " + FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + "=?",
				 															new String[] { String.valueOf(100), String.valueOf(-200) }, 
				 															FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
				 															FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
				 															FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
		try {
			while (cursor.moveToNext()) {
				list.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return list;  
	}

	/**
	 * Same item-type filter as getAllAppsAppInAllApps but across every container. A null cursor,
	 * or a RuntimeException from the query, is logged and yields an empty list.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsApp() {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver(); 
		 try {
			 cursor = cr.query(FavoritesDbInfo.CONTENT_URI, null, FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
					 														new String[] { String.valueOf(100) }, 
					 														FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
					 														FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
					 														FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
			if(cursor == null){
				LauncherLog.warn(getClass().getName(), "Failed to get cursor. It's null");
				return list;
			}
		 } catch (RuntimeException e){
			 LauncherLog.warn(getClass().getName(), "Failed to query. Returning empty list", e);
			 return list;
		 }
 
		try {
			while (cursor.moveToNext()) {
				list.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		
		return list;  
	}
	
	/**
	 * Rows of item type 101 or 102 in container -200. The parentheses keep the container test
	 * applied to both item types, since AND binds tighter than OR in SQL.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsFolderInAllApps() {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
				 															 "(" + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?) and " + 
				 																   FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + "=?",
				 															 new String[] { String.valueOf(101), 
				 																			String.valueOf(102),
				 																			String.valueOf(-200)}, 
				 															 FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
				 															 FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
				 															 FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
		try {
			while (cursor.moveToNext()) {
				list.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return list;  
	}
	
	/**
	 * Every row whose container equals folderId, in screen, cellY, cellX order; query failures
	 * give an empty list, as in getAllAppsApp.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getFolderContents(long folderId) {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver(); 
		 try {
			 cursor = cr.query(FavoritesDbInfo.CONTENT_URI, null, FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + "=?", 
					 												new String[] { String.valueOf(folderId) }, 
					 												FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
					 												FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
					 												FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
			if(cursor == null){
				LauncherLog.warn(getClass().getName(), "Failed to get cursor. It's null. Returning empty list");
				return list;
			}
		 } catch (RuntimeException e){
			 LauncherLog.warn(getClass().getName(), "Failed to query. Returning empty list", e);
			 return list;
		 }
		 try {
				while (cursor.moveToNext()) {
					list.add(readFavorite(cursor));
				}
			} finally {
				CursorUtils.close(cursor);
			}
		 return list;
	}

	public synchronized void addFavorite(FavoritesDbInfo item, boolean notify) {
		ContentResolver cr = context.getContentResolver(); 
		// The item's id is replaced with a freshly generated one before insertion, so the caller's
		// object carries the new id afterwards; the long is narrowed to int.
		item.id = (int) generateNewItemId();
		cr.insert(notify ? FavoritesDbInfo.CONTENT_URI : FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, item.getValues());
	}
	
	/**
	 * Returns the number of rows updated, matched by favoriteId rather than item.id; the result is
	 * 0 if no row has that id.
	 */
	public synchronized int updateFavorite(FavoritesDbInfo item, long favoriteId, boolean notify) {
		ContentResolver cr = context.getContentResolver(); 
		return cr.update(notify ? FavoritesDbInfo.CONTENT_URI : FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, item.getValues(), FavoritesDbInfo.FavoritesColumn.ID.getFieldName() + "=?", 
				  																  new String[] { String.valueOf(favoriteId) });
	}
	
	/**
	 * Builds one update operation per item, each addressed by its own id URI, and applies them
	 * together as a single batch.
	 */
	public synchronized void updateFavorites(ArrayList<FavoritesDbInfo> items, boolean notify) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		FavoritesDbInfo item;
		for(int i = 0, size = items.size(); i < size; ++i) {
			item = items.get(i);
			Uri url = FavoritesDbInfo.getContentUri(item.id, notify);
			ContentValues values = item.getValues();
			ops.add(ContentProviderOperation.newUpdate(url).withValues(values).build());
		}
		LauncherModel.applyBatchSafely(context, ops);
	}
	
	public synchronized int updateFavoriteIncludeId(FavoritesDbInfo item, long favoriteId, boolean notify) {
		ContentResolver cr = context.getContentResolver(); 
		item.getValues().put(FavoritesDbInfo.FavoritesColumn.ID.getFieldName(), item.id);
		return cr.update(notify ? FavoritesDbInfo.CONTENT_URI : FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, item.getValues(), FavoritesDbInfo.FavoritesColumn.ID.getFieldName() + "=?", 
				  																  new String[] { String.valueOf(favoriteId) });
	}
	
	/**
	 * Returns the first row with that _id, or null when none matches; the loop body returns on its
	 * first pass.
	 */
	public synchronized FavoritesDbInfo getFavorite(long favoriteId) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(FavoritesDbInfo.CONTENT_URI, null, FavoritesDbInfo.FavoritesColumn.ID.getFieldName() + "=?", 
				 				new String[] { String.valueOf(favoriteId) }, null);
		try {
			while (cursor.moveToNext()) {
				return readFavorite(cursor);
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return null;
	}
	
	/**
	 * Walks every FavoritesColumn, looks up its index by name in the cursor and passes the value
	 * to setColumnValue as a string. Blob columns are turned into a String with the platform
	 * default charset, and a null blob stays null.
	 */
	private synchronized FavoritesDbInfo readFavorite(Cursor cursor) {
		FavoritesDbInfo favorite = new FavoritesDbInfo();
		int index;
		String value;
		byte[] data;
		FavoritesDbInfo.FavoritesColumn[] favoritesColumns = FavoritesDbInfo.FavoritesColumn.values();
		for (FavoritesDbInfo.FavoritesColumn columnName : favoritesColumns) {
			index = cursor.getColumnIndex(columnName.getFieldName());
			value = null;
			if (DbTypes.ColumnType.TYPE_BLOB == columnName.getFieldType()) {
				data = cursor.getBlob(index);
				if (null != data) {
					value = new String(data);
				}
			} else {
				value = cursor.getString(index);
			}
			favorite.setColumnValue(columnName, value);
		}

		return favorite;
	}

	/* db backup/restore code */
	public void backupDB(boolean isDefault) throws FileNotFoundException {
		// Copies launcher.db into launcher_default.db when isDefault is true, otherwise into
		// launcher_category.db, both in the same directory; a missing launcher.db throws
		// FileNotFoundException.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(context.getDatabasePath(DATABASE_NAME));
			File backupFile = isDefault ? new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_default.db") : new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_category.db");
			Utilities.copyFile(fis, backupFile);
		} finally {
			CursorUtils.close(fis);
		}
	}

	/**
	 * isAutoDp selects launcher_category.db, otherwise launcher_default.db, and that copy
	 * overwrites launcher.db before refresh recreates the helper. A missing backup throws
	 * FileNotFoundException before launcher.db is touched.
	 */
	public void restoreDB(boolean isAutoDp) throws FileNotFoundException {
		FileInputStream fis = null;
		try {
			if (isAutoDp) {
				fis = new FileInputStream(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_category.db"); 
			} else {
				fis = new FileInputStream(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_default.db");
			}
			
			Utilities.copyFile(fis, context.getDatabasePath(DATABASE_NAME));
			refresh();
		} finally {
			CursorUtils.close(fis);
		}
	}
	
	/**
	 * Both delete helpers skip a missing file and ignore the result of File.delete.
	 */
	private void deleteCategoryDb() {
		File backupFile = new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_category.db");
		if (backupFile.exists()) {
			backupFile.delete();
		}
	}
	
	private void deleteDefaultDb() {
		File backupFile = new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_default.db");
		if (backupFile.exists()) {
			backupFile.delete();
		}
	}
	
	public boolean isLauncherCategorizedDbExists() {
		boolean exists = new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_category.db").exists();
		return exists;
	}
	
	public boolean isLauncherDefaultDbExists() {
		boolean exists = new File(context.getDatabasePath(DATABASE_NAME).getParent() + "/launcher_default.db").exists();
		return exists;
	}
	/* db backup/restore code END */
	
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsComponents() {
		// Rows of item type 100, 101 or 102 in any container, ordered by screen, cellY, cellX.
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
				 															FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or "
				 																																															 + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
				 															new String[] { String.valueOf(100), 
				 																			String.valueOf(101),
				 																			String.valueOf(102)}, 
				 															FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
				 															FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
				 															FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
			try {
				while (cursor.moveToNext()) {
					list.add(readFavorite(cursor));
				}
			} finally {
				CursorUtils.close(cursor);
			}
			return list;  
	}
	
	/**
	 * Every favorites row, highest item type first, so 102 rows precede 101 rows and 101 rows
	 * precede 100 rows; rows with equal types have no defined order.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllFavoritesOrderByItemTypeDesc() {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(	FavoritesDbInfo.CONTENT_URI, 
																	null, 
																	null,
																	null, 
																	FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + " desc");			
		try {
			while (cursor.moveToNext()) {
				list.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return list;		
	}

	/**
	 * Rows with item type 100, rtime above 0 and hidden not equal to 1, largest rtime first; the
	 * numeric arguments are bound as strings.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getFavoritesByRtime() {
		ArrayList<FavoritesDbInfo> allappsFavoriteItems = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
				 															FavoritesDbInfo.FavoritesColumn.RTIME.getFieldName() + ">? and "+ FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? and "+ FavoritesDbInfo.FavoritesColumn.HIDDEN.getFieldName()+"!=?",
				 															new String[] { "0",
																									 String.valueOf(100),
																									 "1"}, 
																									 FavoritesDbInfo.FavoritesColumn.RTIME.getFieldName() + " DESC"
				 															);
			try {
				while (cursor.moveToNext()) {
					allappsFavoriteItems.add(readFavorite(cursor));
				}
			} finally {
				CursorUtils.close(cursor);
			}
			return allappsFavoriteItems;
	}
	
	/**
	 * Rows with item type 100, the given category and container -200, ordered by screen, cellY,
	 * cellX.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsAppByCategoryId(int categoryId) {
		ArrayList<FavoritesDbInfo> list = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
															   FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? and " + FavoritesDbInfo.FavoritesColumn.CATEGORY.getFieldName() + "=? and " + FavoritesDbInfo.FavoritesColumn.CONTAINER + "=?",
															   new String[] { String.valueOf(100), String.valueOf(categoryId), String.valueOf(-200) }, 
															   FavoritesDbInfo.FavoritesColumn.SCREEN.getFieldName() + ',' +
															   FavoritesDbInfo.FavoritesColumn.CELLY.getFieldName() + ',' +
															   FavoritesDbInfo.FavoritesColumn.CELLX.getFieldName());
		try {
			while (cursor.moveToNext()) {
				list.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return list;  
	}
	
	/**
	 * Moves every row in originalContainer to targetContainer in one update and returns how many
	 * rows changed; no other column is written.
	 */
	public synchronized int updateFavoritesContainer(long originalContainer, long targetContainer, boolean notify) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName(), Long.valueOf(targetContainer));
		return cr.update(notify ? FavoritesDbInfo.CONTENT_URI : FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, values, FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + "=?",
																	  new String[] { String.valueOf(originalContainer) });
	}

	/**
	 * Same rows as getAllAppsComponents, but sorted by item type descending instead of by grid
	 * position.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsComponentsOrderByItemTypeDesc() {
		ArrayList<FavoritesDbInfo> allappsInAllapps = new ArrayList<FavoritesDbInfo>();
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
				 																FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or "
				 																																																 + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
				 																new String[] { String.valueOf(100), 
				 																							 String.valueOf(101),
				 																							 String.valueOf(102)}, 
				 																FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + " desc");
		try {
			while (cursor.moveToNext()) {
				allappsInAllapps.add(readFavorite(cursor));
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return allappsInAllapps;
	}
	
	/**
	 * Reads the same rows as getAllAppsComponentsOrderByItemTypeDesc directly from a backup file.
	 * The file is opened through a separate DatabaseHelper named after it rather than through the
	 * content provider.
	 */
	public synchronized ArrayList<FavoritesDbInfo> getAllAppsComponentsOrderByItemTypeDescFromBackupDb(boolean isDefault) {
		String backupDatabaseName = isDefault ? "launcher_default.db" : "launcher_category.db";
		SQLiteDatabase db = new LauncherProvider.DatabaseHelper(context, backupDatabaseName).getWritableDatabase();
		ArrayList<FavoritesDbInfo> allappsInAllapps = new ArrayList<FavoritesDbInfo>();
		
		Cursor cursor;
		try {
			cursor = db.query("favorites", null, 
					FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=? or "
																																							   + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
					new String[] { String.valueOf(100), 
								 String.valueOf(101),
								 String.valueOf(102)}, 
								 null, null, FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + " desc");
		} catch (RuntimeException e) {
			// On query failure the database is closed here, because the finally below is never
			// reached on this path.
			LauncherLog.warn(LauncherDatabaseManager.class.getName(), "Failed to query getting all apps component order by item desc. Returning empty list", e);
			db.close();
			return allappsInAllapps;
		}
		try {
			while (cursor.moveToNext()) {
				allappsInAllapps.add(readFavorite(cursor));
			}
		} catch (RuntimeException e) {
			LauncherLog.warn(LauncherDatabaseManager.class.getName(), "Failed to get data from cursor", e);
			// A read failure partway through returns the rows read so far; the finally still
			// closes the cursor and the database.
			return allappsInAllapps;
		} finally {
			CursorUtils.close(cursor);
			cursor.close();
			db.close();
		}
		return allappsInAllapps;
	}
	
	public synchronized void addFavorites(ArrayList<FavoritesDbInfo> favorites, boolean notify) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		FavoritesDbInfo item;
		for(int i = 0, size = favorites.size(); i < size; ++i) {
			item = favorites.get(i);
			// Each item gets a new id before its insert operation is built, and that id also forms
			// the insert URI; all inserts go in one batch.
			item.id = (int) generateNewItemId();
			Uri url = FavoritesDbInfo.getContentUri(item.id, notify);
			ContentValues values = item.getValues();
			ops.add(ContentProviderOperation.newInsert(url).withValues(values).build());
		}
		LauncherModel.applyBatchSafely(context, ops);
	}
	
	/**
	 * Wraps the favorite in a one-element list so single and bulk deletes share one path.
	 */
	public synchronized void deleteFavorite(FavoritesDbInfo favorite, boolean notify) {
		ArrayList<FavoritesDbInfo> favorites = new ArrayList<FavoritesDbInfo>();
		favorites.add(favorite);
		deleteFavorites(favorites, notify);
	}
	
	/**
	 * One delete operation per item, addressed only by its id URI, applied as one batch.
	 */
	public synchronized void deleteFavorites(ArrayList<FavoritesDbInfo> favorites, boolean notify) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		FavoritesDbInfo item;
		for(int i = 0, size = favorites.size(); i < size; ++i) {
			item = favorites.get(i);
			Uri url = FavoritesDbInfo.getContentUri(item.id, notify);
			 ops.add(ContentProviderOperation.newDelete(url).build());
		}
		LauncherModel.applyBatchSafely(context, ops);
	}
	
	/**
	 * Returns the first item-type 100 row whose intent column equals pIntent exactly, or null when
	 * there is none.
	 */
	public synchronized FavoritesDbInfo getAllAppsAppByIntent(String pIntent) {
		Cursor cursor = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, 
							   													    FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName() + "=? and " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + "=?", 
							   														new String[] { pIntent, String.valueOf(100) }, null);
		try {
			while (cursor.moveToNext()) {
				return readFavorite(cursor);
			}
		} finally {
			CursorUtils.close(cursor);
		}
		return null;
	}
}
