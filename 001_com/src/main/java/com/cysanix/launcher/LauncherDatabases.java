/*
 * Deletes the default and category launcher database files from the app's database directory,
 * skipping any that do not exist and ignoring delete results.
 */
package com.cysanix.launcher;

import android.content.Context;

import java.io.File;

public class LauncherDatabases {

	public static final String DEFAULT_LAUNCHER_DATABASE = "launcher_default.db";
	public static final String CATEGORY_LAUNCHER_DATABASE = "launcher_category.db";

	public static void removeAllDatabaseFiles(final Context context) {
		File databasePath = context.getDatabasePath(DEFAULT_LAUNCHER_DATABASE);
		if (databasePath.exists()) {
			databasePath.delete();
		}

		databasePath = context.getDatabasePath(CATEGORY_LAUNCHER_DATABASE);
		if (databasePath.exists()) {
			databasePath.delete();
		}
	}
}
