/*
 * Represents one row of the workspaceScreens table and the column schema behind it. Each field
 * starts at -1, meaning unset. setColumnValue fills fields from strings, passing -1 as the parse
 * default. getValues puts only fields that are not -1 into ContentValues, so a partly filled
 * object writes only its set columns. getTableMakingQuery builds the CREATE statement from the
 * same enum.
 */
package com.cysanix.launcher.datasource.db;

import android.content.ContentValues;
import android.net.Uri;

import com.cysanix.launcher.util.CursorUtils;

public class WorkspaceScreen {
	public static final String TABLE_NAME = "workspaceScreens";
	public static final Uri CONTENT_URI = Uri.parse("content://com.cysanix.launcher.settings/workspaceScreens?notify=true");

	public int id;
	public int screenRank;
	public int modified;

	public enum WorkspaceScreenColumn {
		/**
		 * The index values 1 to 3 are distinct, and setColumnValue relies on them to tell the
		 * columns apart.
		 */
		ID(1, "_id", 					DbTypes.ColumnType.TYPE_INTEGER),
		SCREEN_RANK(2, "screenRank", 				DbTypes.ColumnType.TYPE_INTEGER),
		MODIFIED(3, "modified", 				DbTypes.ColumnType.TYPE_INTEGER);

		private int index;
		private String fieldName;
		private DbTypes.ColumnType fieldType;

		private WorkspaceScreenColumn(int index, String fieldName, DbTypes.ColumnType fieldType) {
			this.index = index;
			this.fieldName = fieldName;
			this.fieldType = fieldType;
		}

		public int getIdx() {
			return index;
		}

		public String getFieldName() {
			return fieldName;
		}

		public DbTypes.ColumnType getFieldType() {
			return fieldType;
		}

		@Override
		public String toString() {
			return fieldName;
		}
	}

	public WorkspaceScreen() {
		setDefaults();
	}

	private void setDefaults() {
		id = -1;
		screenRank = -1;
		modified = -1;
	}

	public void setColumnValue(WorkspaceScreenColumn columnId, String value) {
		if (columnId.getIdx() == WorkspaceScreenColumn.ID.getIdx()) {
			id = CursorUtils.parseInt(value, -1);
		} else if (columnId.getIdx() == WorkspaceScreenColumn.SCREEN_RANK.getIdx()) {
			screenRank = CursorUtils.parseInt(value, -1);
		} else if (columnId.getIdx() == WorkspaceScreenColumn.MODIFIED.getIdx()) {
			modified = CursorUtils.parseInt(value, -1);
		}
	}

	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// Because -1 marks a field as unset, a real value of -1 can never be written through
		// getValues.
		if (id != -1) {
			values.put(WorkspaceScreenColumn.ID.getFieldName(), id);
		}
		if (screenRank != -1) {
			values.put(WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), screenRank);
		}
		if (modified != -1) {
			values.put(WorkspaceScreenColumn.MODIFIED.getFieldName(), modified);
		}

		return values;
	}
	
	public static String getTableMakingQuery() {
		// MODIFIED is concatenated without getFieldName, which yields the same text because
		// toString returns fieldName. IF NOT EXISTS makes repeating the statement a no-op once the
		// table exists.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ WorkspaceScreenColumn.ID.getFieldName() + " INTEGER,"
				+ WorkspaceScreenColumn.SCREEN_RANK.getFieldName() + " INTEGER,"
				+ WorkspaceScreenColumn.MODIFIED + " LONG NOT NULL DEFAULT 0"
				+ ");";
	}
}
