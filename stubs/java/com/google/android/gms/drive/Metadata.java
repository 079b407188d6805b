// Stand-in for a Google Drive item's metadata (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
	private final DriveId driveId;
	private final String title;
	private final String mimeType;
	private final Date createdDate;

	Metadata(DriveId driveId, String title, String mimeType, Date createdDate) {
		this.driveId = driveId;
		this.title = title;
		this.mimeType = mimeType;
		this.createdDate = createdDate;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public String getTitle() {
		return title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public boolean isFolder() {
		return DriveFolder.MIME_TYPE.equals(mimeType);
	}

	/**
	 * Always false in this stub, unlike Drive, which tells whether the item is in the trash.
	 */
	public boolean isTrashed() {
		return false;
	}

	@Override
	public String toString() {
		return "Metadata{" + driveId + ", title=" + title + ", mimeType=" + mimeType + "}";
	}
}
