/*
 * Holds one row of the launcher's "favorites" table as public fields and describes each column by
 * position, name and storage type. A row is filled either by assigning fields directly or column
 * by column through setColumnValue, which parses string input into the typed fields. getValues
 * then turns the object into ContentValues, leaving out any field still at its "unset" marker (-1
 * for numbers, null for objects). resetDefaults, run by the constructor, sets those markers, so
 * its choices and the checks in getValues decide together which columns a fresh object writes. Two
 * static builders return CREATE TABLE statements: the current layout and an older, shorter one.
 */
package com.cysanix.launcher.datasource.db;

import static com.cysanix.launcher.datasource.db.DbTypes.ColumnType.TYPE_BLOB;
import static com.cysanix.launcher.datasource.db.DbTypes.ColumnType.TYPE_INTEGER;
import static com.cysanix.launcher.datasource.db.DbTypes.ColumnType.TYPE_LONG;
import static com.cysanix.launcher.datasource.db.DbTypes.ColumnType.TYPE_TEXT;

import android.content.ContentValues;
import android.net.Uri;

import com.cysanix.launcher.datasource.db.DbTypes.ColumnType;
import com.cysanix.launcher.util.CursorUtils;

/**
 * One instance is a single favorites row; nothing here reads or writes the database itself, it
 * only converts between strings, fields and ContentValues.
 */
public class FavoritesDbInfo {
    /**
     * Each constant carries a position from 1 to 36 in declaration order, the SQL column name and
     * a ColumnType. setColumnValue matches columns by comparing these positions, so each index
     * must stay unique or two columns would land in the same field.
     */
    public enum FavoritesColumn {
        ID(1, "_id", TYPE_INTEGER),
        TITLE(2, "title", TYPE_TEXT),
        INTENT(3, "intent", TYPE_TEXT),
        CONTAINER(4, "container", TYPE_INTEGER),
        SCREEN(5, "screen", TYPE_INTEGER),
        CELLX(6, "cellX", TYPE_INTEGER),
        CELLY(7, "cellY", TYPE_INTEGER),
        SPANX(8, "spanX", TYPE_INTEGER),
        SPANY(9, "spanY", TYPE_INTEGER),
        ITEM_TYPE(10, "itemType", TYPE_INTEGER),

        APP_WIDGET_ID(11, "appWidgetId", TYPE_INTEGER),
        IS_SHORTCUT(12, "isShortcut", TYPE_INTEGER),
        ICON_TYPE(13, "iconType", TYPE_INTEGER),
        ICON_PACKAGE(14, "iconPackage", TYPE_TEXT),
        ICON_RESOURCE(15, "iconResource", TYPE_TEXT),
        ICON(16, "icon", TYPE_BLOB),
        URI(17, "uri", TYPE_TEXT),
        DISPLAY_MODE(18, "displayMode", TYPE_INTEGER),
        IS_USER_TITLE(19, "is_user_title", TYPE_INTEGER),
        NEED_NBADGE(20, "need_nbadge", TYPE_INTEGER),
        APP_WIDGET_PROVIDER(21, "appWidgetProvider", TYPE_TEXT),
        MODIFIED(22, "modified", TYPE_INTEGER),
        RESTORED(23, "restored", TYPE_INTEGER),
        
        HIDDEN(24, "hidden", TYPE_INTEGER), 
        CTIME(25, "ctime", TYPE_LONG), 
        CATEGORY(26, "category", TYPE_INTEGER),
        RTIME(27, "rtime", TYPE_LONG),
        RCOUNT(28, "rcount", TYPE_INTEGER),
        RCOUNT1(29, "rcount1", TYPE_INTEGER),
        RCOUNT2(30, "rcount2", TYPE_INTEGER),
        RCOUNT3(31, "rcount3", TYPE_INTEGER),
        RCOUNT4(32, "rcount4", TYPE_INTEGER),
        RCOUNT5(33, "rcount5", TYPE_INTEGER),
        USER_SPANX(34, "userSpanX", TYPE_INTEGER),
        USER_SPANY(35, "userSpanY", TYPE_INTEGER), 
        TITLE_ALIAS(36, "titleAlias", TYPE_TEXT);

        /**
         * Set once by the constructor and only read afterwards through the getters.
         */
        private int index;
        private String fieldName;
        private ColumnType fieldType;

        private FavoritesColumn(int idx, String fieldName, ColumnType fieldType) {
            this.index = idx;
            this.fieldName = fieldName;
            this.fieldType = fieldType;
        }

        public int getIdx() {
            return this.index;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        public ColumnType getFieldType() {
            return this.fieldType;
        }
        
        /**
         * Returning the column name instead of the constant name means string concatenation yields
         * SQL names, for example "" + CELLX gives "cellX" rather than "CELLX".
         */
        @Override
        public String toString() {
            return this.fieldName;
        }
    }
    
	/**
	 * Table name used by both schema builders below.
	 */
	public static final String TABLE_NAME = "favorites";
	public static final String TABLE_NAME_VER32 = "favorites_legacy32";

	/**
	 * The notify query parameter is carried in the URI itself; CONTENT_URI_NO_NOTIFICATION differs
	 * only in notify=false.
	 */
	public static final Uri    CONTENT_URI  			= Uri.parse("content://com.cysanix.launcher.settings/favorites?notify=true");
	public static final Uri    OLD_CONTENT_URI  	= Uri.parse("content://com.cysanix.launcher.settings/favorites?notify=true"); 
	public static final Uri    CONTENT_URI_NO_NOTIFICATION	= Uri.parse("content://com.cysanix.launcher.settings/favorites?notify=false");
	
	/**
	 * Builds a single-row URI by appending "/" + id and "?notify=" + the boolean, so id 42 with
	 * notify false gives a path ending in "favorites/42?notify=false".
	 */
	public static Uri getContentUri(long id, boolean notify) {
	    return Uri.parse("content://com.cysanix.launcher.settings/favorites/" +  id + "?notify=" + notify);
	}
	
	/**
	 * Each public field mirrors one FavoritesColumn; the values set in resetDefaults act as "not
	 * set" markers that getValues skips.
	 */
	public int id;
	public String title;
	public String intent;
	public int container;
	public int screen;
	public int cellX;
	public int cellY;
	public int spanX;
	public int spanY;
	public int itemType;
	public int appWidgetId;
	public int isShortcut;
	public int iconType;
	public String iconPackage;
	public String iconResource;
	public byte[] icon;
	public String uri;
	public int displayMode;
	public int isUserTitle;
	public int needNBadge;
	public String appWidgetProvider;
	public int modified;
	/**
	 * Spelled resotred here but read and written as the RESTORED ("restored") column.
	 */
	public int resotred;
	
	public int hidden;
	
	/**
	 * ctime and rtime are long to match their TYPE_LONG columns; the other numeric fields are int.
	 */
	public long ctime;
	public int category;
	public long rtime;
	public int rcount;
	public int rcount1;
	public int rcount2;
	public int rcount3;
	public int rcount4;
	public int rcount5;
	public int userSpanX;
	public int userSpanY;
	public String titleAlias;

	/**
	 * Starts every instance from the sentinel state, so a caller only has to assign the columns it
	 * wants written.
	 */
	public FavoritesDbInfo ()
	{
		this.resetDefaults();
	}
	
	/**
	 * Most numbers become -1 and most objects null, which getValues treats as absent. The
	 * exceptions are title (""), isUserTitle, needNBadge and rcount through rcount5 (0). None of
	 * these match the -1/null checks in getValues, so those eight columns are written even when
	 * nothing was set.
	 */
	private void resetDefaults ()
	{
		this.id = -1;
		this.title = "";
		this.intent = null;
		this.container = -1;
		this.screen = -1;
		this.cellX = -1;
		this.cellY = -1;
		this.spanX = -1;
		this.spanY = -1;
		this.itemType = -1;
		this.appWidgetId = -1;
		this.isShortcut = -1;
		this.iconType = -1;
		this.iconPackage = null;
		this.iconResource = null;
		this.icon = null;
		this.uri = null;
		this.displayMode = -1;
		this.isUserTitle = 0;
		this.needNBadge = 0;
		this.appWidgetProvider = null;
		this.modified = -1;
		this.resotred = -1;
		this.hidden = -1;
		this.ctime = -1;
		this.category = -1;
		this.rtime = -1;
		this.rcount = 0;
		this.rcount1 = 0;
		this.rcount2 = 0;
		this.rcount3 = 0;
		this.rcount4 = 0;
		this.rcount5 = 0;
		this.userSpanX = -1;
		this.userSpanY = -1;
		this.titleAlias = null;
	}
	
	@Override
	public String toString ()
	{
		// Prints only the identifying and placement fields; icon bytes and counters are left out
		// to keep log lines short.
		return String.format("FavoritesDbInfo( id:%d, title:%s, container:%d, screen:%d, cellX:%d, cellY:%d, itemType:%d)", id, title, container, screen, cellX, cellY, itemType);
	}
	
	/**
	 * Dispatches on the column's index and stores value in the matching field. Integer columns go
	 * through CursorUtils.parseInt, the two long columns through parseLong and ICON through
	 * parseBytes, each with an explicit fallback. Text columns take value as given, including
	 * null. A column with no branch leaves the object unchanged. Calling it for every column in
	 * turn builds a full row; calls are independent, so their order doesn't matter.
	 */
	public void setColumnValue(FavoritesColumn columnName, String value) {
	    // -1 is passed as the fallback; if parseInt returns it, getValues omits _id, the same as
	    // for an unset object.
	    if (columnName.getIdx() == FavoritesColumn.ID.getIdx()) {
            this.id = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.TITLE.getIdx()) {
            this.title = value;
        } else if (columnName.getIdx() == FavoritesColumn.INTENT.getIdx()) {
            this.intent = value;
        } else if (columnName.getIdx() == FavoritesColumn.CONTAINER.getIdx()) {
            this.container = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.SCREEN.getIdx()) {
            this.screen = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.CELLX.getIdx()) {
            this.cellX = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.CELLY.getIdx()) {
            this.cellY = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.SPANX.getIdx()) {
            this.spanX = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.SPANY.getIdx()) {
            this.spanY = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.ITEM_TYPE.getIdx()) {
            this.itemType = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.APP_WIDGET_ID.getIdx()) {
            this.appWidgetId = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.IS_SHORTCUT.getIdx()) {
            this.isShortcut = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.ICON_TYPE.getIdx()) {
            this.iconType = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.ICON_PACKAGE.getIdx()) {
            this.iconPackage = value;
        } else if (columnName.getIdx() == FavoritesColumn.ICON_RESOURCE.getIdx()) {
            this.iconResource = value;
        } else if (columnName.getIdx() == FavoritesColumn.ICON.getIdx()) {
            // The icon column arrives here as a string and is turned into bytes by
            // CursorUtils.parseBytes, with null as the fallback so that getValues then leaves ICON
            // out.
            this.icon = CursorUtils.parseBytes(value, null);
        } else if (columnName.getIdx() == FavoritesColumn.URI.getIdx()) {
            this.uri = value;
        } else if (columnName.getIdx() == FavoritesColumn.DISPLAY_MODE.getIdx()) {
            this.displayMode = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.IS_USER_TITLE.getIdx()) {
            // The fallback here is 0, not -1, and getValues only skips -1, so a value that ends up
            // as the fallback is still written as 0.
            this.isUserTitle = CursorUtils.parseInt(value, 0);
        } else if (columnName.getIdx() == FavoritesColumn.NEED_NBADGE.getIdx()) {
            this.needNBadge = CursorUtils.parseInt(value, 0);
        } else if (columnName.getIdx() == FavoritesColumn.APP_WIDGET_PROVIDER.getIdx()) {
            this.appWidgetProvider = value;
        } else if (columnName.getIdx() == FavoritesColumn.MODIFIED.getIdx()) {
            this.modified = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RESTORED.getIdx()) {
            this.resotred = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.HIDDEN.getIdx()){
        	this.hidden = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.CTIME.getIdx()){
        	this.ctime = CursorUtils.parseLong(value, -1L);
        } else if (columnName.getIdx() == FavoritesColumn.CATEGORY.getIdx()){
        	this.category = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RTIME.getIdx()){
        	this.rtime = CursorUtils.parseLong(value, -1L);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT.getIdx()){
        	// The rcount columns pass -1 as the fallback, while resetDefaults starts them at 0.
        	// The result differs: a -1 from parsing is dropped by getValues, but an untouched
        	// field writes 0.
        	this.rcount = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT1.getIdx()){
        	this.rcount1 = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT2.getIdx()){
        	this.rcount2 = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT3.getIdx()){
        	this.rcount3 = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT4.getIdx()){
        	this.rcount4 = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.RCOUNT5.getIdx()){
        	this.rcount5 = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.USER_SPANX.getIdx()){ 
        	this.userSpanX= CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.USER_SPANY.getIdx()){
        	this.userSpanY = CursorUtils.parseInt(value, -1);
        } else if (columnName.getIdx() == FavoritesColumn.TITLE_ALIAS.getIdx()){
        	this.titleAlias = value;
        }
    }
	
	/**
	 * Puts each field under its column name unless it equals the unset marker (-1, or null for
	 * objects), so a value that is really -1 can never be written this way. Worked example: for a
	 * fresh object only title "", is_user_title 0, need_nbadge 0 and rcount through rcount5 (0
	 * each) pass their checks, giving 9 entries. Because _id is left out while it is -1 and the
	 * column is INTEGER PRIMARY KEY, SQLite chooses the row id when such values are inserted.
	 */
	public ContentValues getValues () 
	{
		ContentValues values = new ContentValues();

		if (this.id != -1)		    						values.put(FavoritesColumn.ID.getFieldName(), this.id);
		if (this.title != null)									values.put(FavoritesColumn.TITLE.getFieldName(), this.title);
		if (this.intent != null)								values.put(FavoritesColumn.INTENT.getFieldName(), this.intent);
		if (this.container != -1)								values.put(FavoritesColumn.CONTAINER.getFieldName(), this.container);
		if (this.screen != -1)				    				values.put(FavoritesColumn.SCREEN.getFieldName(), this.screen);
		if (this.cellX != -1)				    				values.put(FavoritesColumn.CELLX.getFieldName(), this.cellX);
		if (this.cellY != -1)				    				values.put(FavoritesColumn.CELLY.getFieldName(), this.cellY);
		if (this.spanX != -1)	    							values.put(FavoritesColumn.SPANX.getFieldName(), this.spanX);
		if (this.spanY != -1)	    							values.put(FavoritesColumn.SPANY.getFieldName(), this.spanY);
		if (this.itemType != -1)								values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), this.itemType);
		if (this.appWidgetId != -1)		    					values.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), this.appWidgetId);
		if (this.isShortcut != -1)  							values.put(FavoritesColumn.IS_SHORTCUT.getFieldName(), this.isShortcut);
		if (this.iconType != -1)    							values.put(FavoritesColumn.ICON_TYPE.getFieldName(), this.iconType);
		if (this.iconPackage != null)    						values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), this.iconPackage);
		if (this.iconResource != null)							values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), this.iconResource);
		if (this.icon != null)									values.put(FavoritesColumn.ICON.getFieldName(), this.icon);
		if (this.uri != null)									values.put(FavoritesColumn.URI.getFieldName(), this.uri);
		if (this.displayMode != -1)  							values.put(FavoritesColumn.DISPLAY_MODE.getFieldName(), this.displayMode);
		if (this.isUserTitle != -1)								values.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), this.isUserTitle);
		if (this.needNBadge != -1)								values.put(FavoritesColumn.NEED_NBADGE.getFieldName(), this.needNBadge);
		if (this.appWidgetProvider != null)	    				values.put(FavoritesColumn.APP_WIDGET_PROVIDER.getFieldName(), this.appWidgetProvider);
		if (this.modified != -1)								values.put(FavoritesColumn.MODIFIED.getFieldName(), this.modified);
		if (this.resotred != -1)								values.put(FavoritesColumn.RESTORED.getFieldName(), this.resotred);
		if (this.hidden != -1)									values.put(FavoritesColumn.HIDDEN.getFieldName(), this.hidden);
		// ctime is a long compared with the int literal -1; Java widens the literal, so a ctime of
		// -1L is skipped like the int fields.
		if (this.ctime != -1)									values.put(FavoritesColumn.CTIME.getFieldName(), this.ctime);
		if (this.category != -1)								values.put(FavoritesColumn.CATEGORY.getFieldName(), this.category);
		if (this.rtime != -1)									values.put(FavoritesColumn.RTIME.getFieldName(), this.rtime);
		if (this.rcount != -1)									values.put(FavoritesColumn.RCOUNT.getFieldName(), this.rcount);
		if (this.rcount1 != -1)									values.put(FavoritesColumn.RCOUNT1.getFieldName(), this.rcount1);
		if (this.rcount2 != -1)									values.put(FavoritesColumn.RCOUNT2.getFieldName(), this.rcount2);
		if (this.rcount3 != -1)									values.put(FavoritesColumn.RCOUNT3.getFieldName(), this.rcount3);
		if (this.rcount4!= -1)									values.put(FavoritesColumn.RCOUNT4.getFieldName(), this.rcount4);
		if (this.rcount5 != -1)									values.put(FavoritesColumn.RCOUNT5.getFieldName(), this.rcount5);
		if (this.userSpanX != -1)								values.put(FavoritesColumn.USER_SPANX.getFieldName(), this.userSpanX);
		if (this.userSpanY != -1)								values.put(FavoritesColumn.USER_SPANY.getFieldName(), this.userSpanY);
		if (this.titleAlias != null)							values.put(FavoritesColumn.TITLE_ALIAS.getFieldName(), this.titleAlias);
		
		return values;
	}
	
	/**
	 * Builds the current schema, one clause per FavoritesColumn, in enum order, using getFieldName
	 * so names stay in step with the enum. IF NOT EXISTS means running it against an existing
	 * table leaves that table and its rows as they are. Adding a column needs a new enum constant,
	 * a field, a setColumnValue branch, a getValues line and a clause here.
	 */
	public static String getTableMakingQuery ()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sb.append(FavoritesColumn.ID.getFieldName()).append(" INTEGER PRIMARY KEY,");
		sb.append(FavoritesColumn.TITLE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.INTENT.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.CONTAINER.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SCREEN.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.CELLX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.CELLY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SPANX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SPANY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ITEM_TYPE.getFieldName()).append(" INTEGER,");
		// The NOT NULL DEFAULT -1 applies when appWidgetId is left out of an insert, which
		// getValues does whenever the field is -1, so the stored value still ends up -1.
		sb.append(FavoritesColumn.APP_WIDGET_ID.getFieldName()).append(" INTEGER NOT NULL DEFAULT -1,");
		sb.append(FavoritesColumn.IS_SHORTCUT.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ICON_TYPE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ICON_PACKAGE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.ICON_RESOURCE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.ICON.getFieldName()).append(" BLOB,");
		sb.append(FavoritesColumn.URI.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.DISPLAY_MODE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.IS_USER_TITLE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.NEED_NBADGE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.APP_WIDGET_PROVIDER.getFieldName()).append(" TEXT,");
		// modified and restored are left out by getValues while they are -1, so rows inserted from
		// a fresh object get 0 from these defaults rather than -1.
		sb.append(FavoritesColumn.MODIFIED.getFieldName()).append(" INTEGER NOT NULL DEFAULT 0,");
		sb.append(FavoritesColumn.RESTORED.getFieldName()).append(" INTEGER NOT NULL DEFAULT 0,");
		sb.append(FavoritesColumn.HIDDEN.getFieldName()).append(" INTEGER DEFAULT 0,");
		sb.append(FavoritesColumn.CTIME.getFieldName()).append(" LONG DEFAULT -1,");
		sb.append(FavoritesColumn.CATEGORY.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RTIME.getFieldName()).append(" LONG DEFAULT -1,");
		// The table default for rcount columns is -1, but a fresh object writes 0 for each, so the
		// default only applies to inserts whose values omit them.
		sb.append(FavoritesColumn.RCOUNT.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RCOUNT1.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RCOUNT2.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RCOUNT3.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RCOUNT4.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.RCOUNT5.getFieldName()).append(" INTEGER DEFAULT -1,");
		sb.append(FavoritesColumn.USER_SPANX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.USER_SPANY.getFieldName()).append(" INTEGER,");
		// The last clause closes the column list, so it ends with ");" and has no trailing comma.
		sb.append(FavoritesColumn.TITLE_ALIAS.getFieldName()).append(" TEXT);");
		
		return sb.toString();
	}
	
	/**
	 * Builds the older layout with a plain CREATE TABLE, which SQLite rejects if the table already
	 * exists. It has no is_user_title, need_nbadge, appWidgetProvider, modified, restored or
	 * titleAlias columns, and places hidden and the user spans before ctime. ctime here is INTEGER
	 * DEFAULT 0, and category, rtime and the rcount columns have no defaults.
	 */
	public static String getTableMakingQueryBeforeLauncher3 ()
	{
		StringBuilder sb = new StringBuilder();
		
		// No IF NOT EXISTS here, so calling this when the favorites table is present raises an SQL
		// error instead of doing nothing.
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(FavoritesColumn.ID.getFieldName()).append(" INTEGER PRIMARY KEY,");
		sb.append(FavoritesColumn.TITLE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.INTENT.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.CONTAINER.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SCREEN.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.CELLX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.CELLY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SPANX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.SPANY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ITEM_TYPE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.APP_WIDGET_ID.getFieldName()).append(" INTEGER NOT NULL DEFAULT -1,");
		sb.append(FavoritesColumn.IS_SHORTCUT.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ICON_TYPE.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.ICON_PACKAGE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.ICON_RESOURCE.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.ICON.getFieldName()).append(" BLOB,");
		sb.append(FavoritesColumn.URI.getFieldName()).append(" TEXT,");
		sb.append(FavoritesColumn.DISPLAY_MODE.getFieldName()).append(" INTEGER,");
		// Column order here differs from the enum indexes, so positional reads from a table made
		// with this layout do not line up with getIdx.
		sb.append(FavoritesColumn.HIDDEN.getFieldName()).append(" INTEGER DEFAULT 0,");
		sb.append(FavoritesColumn.USER_SPANX.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.USER_SPANY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.CTIME.getFieldName()).append(" INTEGER DEFAULT 0,");
		sb.append(FavoritesColumn.CATEGORY.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RTIME.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RCOUNT.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RCOUNT1.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RCOUNT2.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RCOUNT3.getFieldName()).append(" INTEGER,");
		sb.append(FavoritesColumn.RCOUNT4.getFieldName()).append(" INTEGER,");
		// Ends at rcount5: values from getValues that name the columns missing from this layout,
		// such as is_user_title, which a fresh object always writes, have no place in a table
		// built here.
		sb.append(FavoritesColumn.RCOUNT5.getFieldName()).append(" INTEGER);");
		return sb.toString();
	}
}
