/*
 * Runs TCloudUtils upload, download, clear, join and login calls against a local TCloudServer,
 * whose address reaches the code through the "tcloud.server.url" system property set in setUp.
 * Each call reports through a Result callback, and await runs the main looper until onFinished has
 * fired. Two tests place a server-issued token (or an unissued one) in a.accessToken before
 * calling. The join test instead passes the mdn, session id, auth key and member number from
 * login's result map into the explicit upload and download calls. Backup files are written into a
 * TemporaryFolder, so each test starts with fresh files.
 */
package com.cysanix.launcher.tcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cysanix.openplatform.android.sdk.oauth.a;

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
import java.util.HashMap;

import server.tcloud.TCloudServer;

/**
 * T cloud backups against the server replacement (held until the home-screen cycle joins, where
 * util.FileNameUtil now stands; run earlier with it stubbed): upload and download through the
 * signed-in account, a rejected token, clearing the old and new backups, and a joined member's
 * session.
 */
@RunWith(RobolectricTestRunner.class)
public class TCloudTest {
	/**
	 * The rule creates the folder before each test and deletes it afterwards, so backups never
	 * outlive a test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TCloudServer server;
	private Context context;

	/**
	 * Collects one call's outcome; done is set last in onFinished, so await stops only after
	 * result and error are both stored.
	 */
	static class Result implements TCloudTask.TaskCallback {
		boolean done;
		HashMap<String, String> result;
		Exception error;

		@Override
		public void onFinished(HashMap<String, String> result, Exception e) {
			this.result = result;
			this.error = e;
			done = true;
		}

		Result await() throws InterruptedException {
			// Gives the task at most 500 rounds of idle plus 10 ms sleep (about 5 s of sleeping);
			// the idle runs any callback posted to the main looper, and the sleep lets work on
			// other threads progress.
			for (int i = 0; i < 500 && !done; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Turns a timeout into a test failure here, rather than a null pointer when the caller
			// reads result.
			assertTrue("task finished", done);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new TCloudServer();
		// Must be set before any TCloudUtils call, since the calls find the server only through
		// this property.
		System.setProperty("tcloud.server.url", server.url());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("tcloud.server.url");
		// a.accessToken is static, so it is cleared here to keep one test's token from carrying
		// into the next in the same JVM.
		a.accessToken = null;
		server.stop();
	}

	private File backup(String name, String content) throws Exception {
		// Each call makes a new subfolder, so two backups in one test never overwrite each other
		// even with equal names.
		File file = new File(folder.newFolder(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void uploadedBackupComesBackOnDownload() throws Exception {
		a.accessToken = server.issueToken("user");
		File file = backup("1500000000000.xml", "<launcher/>");

		Result upload = new Result();
		TCloudUtils.oneIdUploadFile(context, file.getPath(), upload);
		assertNull(upload.await().error);

		File dir = folder.newFolder("download");
		Result download = new Result();
		TCloudUtils.oneIdDownloadFile(context, dir.getPath(), download);
		assertNull(download.await().error);
		// The downloaded file is looked up under the uploaded name, so this also checks that the
		// name survives the round trip.
		assertArrayEquals("<launcher/>".getBytes("UTF-8"), TCloudUtils.readFile(new File(dir, "1500000000000.xml")));
	}

	@Test
	public void rejectedTokenIsReported() throws Exception {
		// A token the server never issued; the upload must fail with OneTCloudException and store
		// nothing, as the count of 0 below confirms.
		a.accessToken = "not-issued";
		Result upload = new Result();
		TCloudUtils.oneIdUploadFile(context, backup("1.xml", "x").getPath(), upload);
		assertTrue(upload.await().error instanceof OneTCloudAPITask.OneTCloudException);
		assertEquals(0, server.documentCount());
	}

	@Test
	public void clearRemovesEveryBackup() throws Exception {
		a.accessToken = server.issueToken("user");
		// Both a numeric-looking name and a plain one are uploaded, so the clear must remove both
		// kinds.
		for (String name : new String[] { "1500000000000.xml", "backup.xml" }) {
			Result upload = new Result();
			TCloudUtils.oneIdUploadFile(context, backup(name, name).getPath(), upload);
			assertNull(upload.await().error);
		}
		assertEquals(2, server.documentCount());
		Result clear = new Result();
		TCloudUtils.oneIdClearFiles(context, clear);
		assertNull(clear.await().error);
		assertEquals(0, server.documentCount());
	}

	@Test
	public void joinedMemberGetsSessionForItsBackups() throws Exception {
		Result join = new Result();
		TCloudUtils.joinNew(context, join);
		// "0" in the join result's code entry is taken as success before logging in.
		assertEquals("0", join.await().result.get("code"));

		Result login = new Result();
		TCloudUtils.login(context, login);
		HashMap<String, String> session = login.await().result;
		File file = backup("1500000000000.xml", "<launcher/>");
		Result upload = new Result();
		// Every session value comes from login's map; a key missing there would pass null into the
		// call.
		TCloudUtils.uploadFile(context, session.get("mdn"), file.getPath(), session.get("tcd-sessionid"),
				session.get("tcd-authkey"), session.get("memNo"), upload);
		assertNull(upload.await().error);

		File dir = folder.newFolder("download");
		Result download = new Result();
		TCloudUtils.downloadFile(context, session.get("mdn"), session.get("tcd-sessionid"), session.get("tcd-authkey"),
				dir.getPath(), session.get("memNo"), download);
		assertNull(download.await().error);
		assertTrue(new File(dir, "1500000000000.xml").isFile());
	}
}
