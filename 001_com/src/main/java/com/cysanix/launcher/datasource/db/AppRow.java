package com.cysanix.launcher.datasource.db;

import android.content.ContentValues;

/**
 * A row of the "apps" table of categories_new.db: a package, its category and the extra name
 * that search matches it by. Only the fields that are set go into getValues, so an update keeps
 * the other columns.
 */
public class AppRow {

	public enum Column {
		PACKAGE("package"),
		CATEGORY_ID("category_id"),
		APP_NAME_ADD("app_name_add");

		private final String fieldName;

		Column(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	public String packageName;
	public int categoryId = -1;
	public String appNameAdd;

	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		if (packageName != null) values.put(Column.PACKAGE.getFieldName(), packageName);
		if (categoryId != -1) values.put(Column.CATEGORY_ID.getFieldName(), categoryId);
		if (appNameAdd != null) values.put(Column.APP_NAME_ADD.getFieldName(), appNameAdd);
		return values;
	}
}
