// Stand-in for the Google Drive query conditions (part of the local Google Drive replacement).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {
	public static Filter eq(final SearchableField field, final Object value) {
		return new Filter() {
			@Override
			public boolean matches(Metadata metadata) {
				Object actual = field.valueOf(metadata);
				return value == null ? actual == null : value.equals(actual);
			}
		};
	}
}
