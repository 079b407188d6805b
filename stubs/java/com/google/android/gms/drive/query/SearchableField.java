// Stand-in for a searchable Google Drive field (part of the local Google Drive replacement).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {
	public static final SearchableField TITLE = new SearchableField() {
		@Override
		Object valueOf(Metadata metadata) {
			return metadata.getTitle();
		}
	};
	public static final SearchableField MIME_TYPE = new SearchableField() {
		@Override
		Object valueOf(Metadata metadata) {
			return metadata.getMimeType();
		}
	};

	abstract Object valueOf(Metadata metadata);
}
