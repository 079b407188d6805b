// Stand-in for a Google Drive item id (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/** The resource id is the item's name in the local Drive folder. */
public class DriveId implements Parcelable {
	private final String resourceId;

	public DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceId() {
		return resourceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DriveId && resourceId.equals(((DriveId) o).resourceId);
	}

	@Override
	public int hashCode() {
		return resourceId.hashCode();
	}

	@Override
	public String toString() {
		return "DriveId:" + resourceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resourceId);
	}

	public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
		@Override
		public DriveId createFromParcel(Parcel source) {
			return new DriveId(source.readString());
		}

		@Override
		public DriveId[] newArray(int size) {
			return new DriveId[size];
		}
	};
}
