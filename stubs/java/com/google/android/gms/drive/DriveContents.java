// Stand-in for the bytes of a Google Drive file (part of the local Google Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** New contents are written to a scratch file that createFile then moves into the folder. */
public class DriveContents {
	final File file;

	DriveContents(File file) {
		this.file = file;
	}

	public OutputStream getOutputStream() {
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public InputStream getInputStream() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void discard(GoogleApiClient client) {
		if (file.getParentFile().getName().equals(DriveApi.SCRATCH)) {
			file.delete();
		}
	}
}
