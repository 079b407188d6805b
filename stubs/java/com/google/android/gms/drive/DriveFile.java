// Stand-in for a Google Drive file (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile {
	public static final int MODE_READ_ONLY = 268435456;

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	private final DriveId driveId;

	DriveFile(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	/**
	 * The mode and the progress listener are ignored here, unlike Drive, which reports download
	 * progress to a listener that is given.
	 */
	public PendingResult<DriveApi.DriveContentsResult> open(final GoogleApiClient client, int mode, DownloadProgressListener listener) {
		return new PendingResult<>(() -> Drive.DriveApi.openContents(client, driveId));
	}
}
