// Stand-in for a Google Drive folder (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

/**
 * DriveFolder and its two nested result types are interfaces in the Google Drive API; here they
 * are classes that only this package can construct.
 */
public class DriveFolder {
	public static final String MIME_TYPE = "application/vnd.google-apps.folder";

	public static class DriveFolderResult extends DriveApi.ValueResult<DriveFolder> {
		DriveFolderResult(Status status, DriveFolder folder) {
			super(status, folder);
		}

		public DriveFolder getDriveFolder() {
			return value;
		}
	}

	public static class DriveFileResult extends DriveApi.ValueResult<DriveFile> {
		DriveFileResult(Status status, DriveFile file) {
			super(status, file);
		}

		public DriveFile getDriveFile() {
			return value;
		}
	}

	private final DriveId driveId;

	DriveFolder(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(final GoogleApiClient client, final Query query) {
		return new PendingResult<>(() -> Drive.DriveApi.list(client, driveId.getResourceId(), query));
	}

	public PendingResult<DriveFolderResult> createFolder(final GoogleApiClient client, final MetadataChangeSet changeSet) {
		return new PendingResult<>(() -> {
			DriveId id = Drive.DriveApi.create(client, driveId.getResourceId(), changeSet.title, MIME_TYPE, null);
			return id == null ? new DriveFolderResult(DriveApi.failure(client), null)
					: new DriveFolderResult(Status.SUCCESS, new DriveFolder(id));
		});
	}

	public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
			final DriveContents contents) {
		return new PendingResult<>(() -> {
			DriveId id = Drive.DriveApi.create(client, driveId.getResourceId(), changeSet.title, changeSet.mimeType,
					contents.file);
			return id == null ? new DriveFileResult(DriveApi.failure(client), null)
					: new DriveFileResult(Status.SUCCESS, new DriveFile(id));
		});
	}
}
