/*
 * Runs the backup manager singleton through a full round trip against a temporary Drive folder. A
 * file is uploaded, the backup folder is listed, and the listed entry is restored to a local path
 * whose bytes are compared with the upload. Every callback appends to one list, and await polls
 * until that list reaches an exact size, so each step is checked by its position in the list.
 */
package com.cysanix.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.Metadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import java.nio.file.Files;

/**
 * Backup to Drive and back: upload a backup file, list the backup folder, restore the file (held
 * until util.Logger2 and ManagementPreferenceFragment compile; run here with those stubbed).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds results in arrival order: index 0 is the upload result, 1 the listed entry and 2 the
	 * restored path.
	 */
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// Set before init and connect, and cleared in tearDown, so each test gets its own empty
		// folder.
		System.setProperty("googledrive.dir", folder.newFolder("drive").getPath());
		Context context = RuntimeEnvironment.getApplication();
		GoogleDriveBackupManager.getsInstance().init(context);
		GoogleDriveBackupManager.getsInstance().connect();
	}

	@After
	public void tearDown() {
		System.clearProperty("googledrive.dir");
		// The manager is a singleton that outlives the test, so it is disconnected here.
		GoogleDriveBackupManager.getsInstance().disconnect();
	}

	/**
	 * Waits up to 500 rounds of 10 ms, about five seconds, running pending main-looper tasks each
	 * round. The exact-size check also fails when more events arrive than expected: a listing with
	 * two entries makes await(2) see 3 events.
	 */
	private void await(int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, events.size());
	}

	@Test
	public void uploadedBackupIsListedAndRestored() throws Exception {
		File backup = folder.newFile("1500000000000");
		FileOutputStream out = new FileOutputStream(backup);
		out.write("<launcher/>".getBytes("UTF-8"));
		out.close();
		GoogleDriveBackupManager.getsInstance().uploadBackupFile("LPBackup_2017-07-14", backup,
				new GoogleDriveBackupManager.UploadBackupListener() {
					public void onUploadBackupFileSucess() {
						events.add("uploaded");
					}

					public void onUploadBackupFileFail(int errorCode) {
						events.add(errorCode);
					}
				});
		await(1);
		assertEquals("uploaded", events.get(0));

		GoogleDriveBackupManager.getsInstance().requestBackupFiles(null, new GoogleDriveBackupManager.RequestBackupFilesListener() {
			public void onRequestBackupFilesResultSuccess(DriveApi.MetadataBufferResult resultList) {
				for (Metadata m : resultList.getMetadataBuffer()) {
					events.add(m);
				}
			}

			public void onRequestBackupFilesResultFail() {
				events.add("fail");
			}
		});
		await(2);
		Metadata item = (Metadata) events.get(1);
		assertEquals("LPBackup_2017-07-14", item.getTitle());

		GoogleDriveBackupManager.getsInstance().restoreBackupFile(item.getDriveId(), new GoogleDriveBackupManager.RestoreBackupListener() {
			public void onRestoreBackupFileSuccess(String filePath) {
				events.add(filePath);
			}

			public void onRestoreBackupFileFail() {
				events.add("fail");
			}
		});
		await(3);
		// The third event is the restored file's path, and its contents must equal the eleven
		// bytes written before upload.
		assertEquals("<launcher/>", new String(Files.readAllBytes(new File((String) events.get(2)).toPath()), "UTF-8"));
	}
}
