package com.cysanix.launcher.datasource.db;

/**
 * Types shared by the launcher's table descriptions.
 */
public class DbTypes {

	/** The SQLite storage type of a column. */
	public enum ColumnType {
		TYPE_INTEGER, TYPE_LONG, TYPE_TEXT, TYPE_BLOB
	}

	/** A boolean stored in an integer column. */
	public enum FlagValue {
		FALSE(0), TRUE(1);

		private final int number;

		FlagValue(int number) {
			this.number = number;
		}

		public int getNumber() {
			return number;
		}
	}
}
