// Stand-in for the Google Drive metadata of a new item (part of the local Google Drive replacement).
package com.google.android.gms.drive;

public class MetadataChangeSet {
	final String title;
	final String mimeType;

	private MetadataChangeSet(String title, String mimeType) {
		this.title = title;
		this.mimeType = mimeType;
	}

	public static class Builder {
		private String title;
		private String mimeType;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public Builder setStarred(boolean starred) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title, mimeType);
		}
	}
}
