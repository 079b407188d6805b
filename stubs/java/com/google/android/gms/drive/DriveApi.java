// Stand-in for the Google Drive API: keeps the Drive items in a folder on this machine.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Each item is data/ID (the bytes of a file) and meta/ID.properties (title, mimeType, parent,
 * created) under the folder named by the setting googledrive.dir, by default files/googledrive
 * of the app. The root folder's id is "root". Calls of a client that is not connected fail with
 * status 4; queries answer pages of PAGE_SIZE items, newest first.
 */
public class DriveApi {
	public static final int PAGE_SIZE = 20;
	static final String SCRATCH = "scratch";
	private static final String ROOT = "root";

	/** A call's status and the one thing it answers (null when the call failed). */
	static class ValueResult<T> implements Result {
		private final Status status;
		final T value;

		ValueResult(Status status, T value) {
			this.status = status;
			this.value = value;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	public static class DriveIdResult extends ValueResult<DriveId> {
		DriveIdResult(Status status, DriveId driveId) {
			super(status, driveId);
		}

		public DriveId getDriveId() {
			return value;
		}
	}

	public static class MetadataBufferResult extends ValueResult<MetadataBuffer> {
		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			super(status, buffer);
		}

		public MetadataBuffer getMetadataBuffer() {
			return value;
		}
	}

	public static class DriveContentsResult extends ValueResult<DriveContents> {
		DriveContentsResult(Status status, DriveContents contents) {
			super(status, contents);
		}

		public DriveContents getDriveContents() {
			return value;
		}
	}

	DriveApi() {
	}

	public PendingResult<DriveIdResult> fetchDriveId(final GoogleApiClient client, final String resourceId) {
		return new PendingResult<>(() -> {
			if (!client.isConnected()) {
				return new DriveIdResult(failure(client), null);
			}
			if (ROOT.equals(resourceId) || meta(client, resourceId).isFile()) {
				return new DriveIdResult(Status.SUCCESS, new DriveId(resourceId));
			}
			return new DriveIdResult(new Status(1502, "Drive item not found: " + resourceId), null);
		});
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId(ROOT));
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	public PendingResult<MetadataBufferResult> query(final GoogleApiClient client, final Query query) {
		return new PendingResult<>(() -> list(client, null, query));
	}

	public PendingResult<DriveContentsResult> newDriveContents(final GoogleApiClient client) {
		return new PendingResult<>(() -> {
			if (!client.isConnected()) {
				return new DriveContentsResult(failure(client), null);
			}
			File scratch = new File(root(client), SCRATCH);
			scratch.mkdirs();
			return new DriveContentsResult(Status.SUCCESS, new DriveContents(new File(scratch, UUID.randomUUID().toString())));
		});
	}

	/**
	 * Only checks that the client is connected, unlike Drive, which also asks the server to send
	 * metadata changes made since the last sync.
	 */
	public PendingResult<Status> requestSync(final GoogleApiClient client) {
		return new PendingResult<>(() -> client.isConnected() ? Status.SUCCESS : failure(client));
	}

	static Status failure(GoogleApiClient client) {
		return client.isConnected() ? new Status(8, "Drive folder I/O failed") : new Status(4, "Not signed in");
	}

	/** The items under parent (all items when parent is null) that match the query, one page. */
	MetadataBufferResult list(GoogleApiClient client, String parent, Query query) {
		if (!client.isConnected()) {
			return new MetadataBufferResult(failure(client), null);
		}
		List<Metadata> matches = new ArrayList<Metadata>();
		File[] files = new File(root(client), "meta").listFiles();
		for (File file : files == null ? new File[0] : files) {
			String id = file.getName().substring(0, file.getName().length() - ".properties".length());
			Properties p = load(file);
			if (p != null && (parent == null || parent.equals(p.getProperty("parent")))) {
				Metadata metadata = new Metadata(new DriveId(id), p.getProperty("title"), p.getProperty("mimeType"),
						new Date(Long.parseLong(p.getProperty("created"))));
				if (query.matches(metadata)) {
					matches.add(metadata);
				}
			}
		}
		Collections.sort(matches, new Comparator<Metadata>() {
			@Override
			public int compare(Metadata a, Metadata b) {
				return b.getCreatedDate().compareTo(a.getCreatedDate());
			}
		});
		int start = query.getPageToken() == null ? 0 : Integer.parseInt(query.getPageToken());
		int end = Math.min(matches.size(), start + PAGE_SIZE);
		String next = end < matches.size() ? String.valueOf(end) : null;
		return new MetadataBufferResult(Status.SUCCESS,
				new MetadataBuffer(new ArrayList<Metadata>(matches.subList(Math.min(start, end), end)), next));
	}

	/** Adds an item; a file takes over the bytes of contents. Null when it cannot be stored. */
	DriveId create(GoogleApiClient client, String parent, String title, String mimeType, File contents) {
		if (!client.isConnected()) {
			return null;
		}
		String id = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
		File data = new File(root(client), "data");
		data.mkdirs();
		if (contents != null && !contents.renameTo(new File(data, id))) {
			return null;
		}
		Properties p = new Properties();
		p.setProperty("title", title == null ? "" : title);
		p.setProperty("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
		p.setProperty("parent", parent);
		p.setProperty("created", String.valueOf(System.currentTimeMillis()));
		File meta = meta(client, id);
		meta.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(meta);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return new DriveId(id);
	}

	DriveContentsResult openContents(GoogleApiClient client, DriveId id) {
		File data = new File(new File(root(client), "data"), id.getResourceId());
		if (!client.isConnected() || !data.isFile()) {
			return new DriveContentsResult(client.isConnected() ? new Status(1502, "Drive item not found") : failure(client), null);
		}
		return new DriveContentsResult(Status.SUCCESS, new DriveContents(data));
	}

	private static File meta(GoogleApiClient client, String id) {
		return new File(new File(root(client), "meta"), id + ".properties");
	}

	private static File root(GoogleApiClient client) {
		return new File(System.getProperty("googledrive.dir", new File(client.getContext().getFilesDir(), "googledrive").getPath()));
	}

	private static Properties load(File file) {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			return p;
		} catch (IOException e) {
			return null;
		}
	}
}
