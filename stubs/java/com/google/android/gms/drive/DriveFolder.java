// Stand-in for a Google Drive folder (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.concurrent.Callable;

public class DriveFolder {
	public static final String MIME_TYPE = "application/vnd.google-apps.folder";

	public static class DriveFolderResult implements Result {
		private final Status status;
		private final DriveFolder folder;

		DriveFolderResult(Status status, DriveFolder folder) {
			this.status = status;
			this.folder = folder;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveFolder getDriveFolder() {
			return folder;
		}
	}

	public static class DriveFileResult implements Result {
		private final Status status;
		private final DriveFile file;

		DriveFileResult(Status status, DriveFile file) {
			this.status = status;
			this.file = file;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveFile getDriveFile() {
			return file;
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
		return new PendingResult<DriveApi.MetadataBufferResult>(new Callable<DriveApi.MetadataBufferResult>() {
			@Override
			public DriveApi.MetadataBufferResult call() {
				return Drive.DriveApi.list(client, driveId.getResourceId(), query);
			}
		});
	}

	public PendingResult<DriveFolderResult> createFolder(final GoogleApiClient client, final MetadataChangeSet changeSet) {
		return new PendingResult<DriveFolderResult>(new Callable<DriveFolderResult>() {
			@Override
			public DriveFolderResult call() {
				DriveId id = Drive.DriveApi.create(client, driveId.getResourceId(), changeSet.title, MIME_TYPE, null);
				return id == null ? new DriveFolderResult(DriveApi.failure(client), null)
						: new DriveFolderResult(Status.SUCCESS, new DriveFolder(id));
			}
		});
	}

	public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
			final DriveContents contents) {
		return new PendingResult<DriveFileResult>(new Callable<DriveFileResult>() {
			@Override
			public DriveFileResult call() {
				DriveId id = Drive.DriveApi.create(client, driveId.getResourceId(), changeSet.title, changeSet.mimeType,
						contents.file);
				return id == null ? new DriveFileResult(DriveApi.failure(client), null)
						: new DriveFileResult(Status.SUCCESS, new DriveFile(id));
			}
		});
	}
}
