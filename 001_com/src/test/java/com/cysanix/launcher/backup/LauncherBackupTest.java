/*
 * Exercises local backup: it exports the favorites table to a file, clears the table and imports
 * the file back, then checks that a file of plain text fails the import. Every result arrives as a
 * BACKUPMANAGER broadcast, which a receiver registered in setUp appends to a list. await reads the
 * result extra of the latest broadcast by its position.
 */
package com.cysanix.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Local backup (held until the home-screen core compiles; not yet run): the home layout is
 * written to a backup file, removed, and read back from the file; each step ends in the
 * BACKUPMANAGER broadcast that LauncherBackupManagerReceiver turns into its message.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherBackupTest {
	private Application app;
	private final List<Intent> results = new ArrayList<Intent>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The database manager is created before any favorites query in the tests.
		LauncherDatabaseManager.createInstance(app);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, new IntentFilter("com.cysanix.launcher.intent.action.BACKUPMANAGER"));
	}

	private int favorites() {
		Cursor c = app.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, and returns the count-th broadcast; for
	 * example, await(2) is the import result that follows the export.
	 */
	private Intent await(int count) throws InterruptedException {
		for (int i = 0; i < 500 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, results.size());
		return results.get(count - 1);
	}

	@Test
	public void backupOfTheLayoutRestoresIt() throws Exception {
		int before = favorites();
		// Needs a non-empty layout, or the final count check would pass trivially at zero.
		assertTrue(before > 0);
		String path = LauncherBackupManager.EXPORT_DIR_BASE_PATH + System.currentTimeMillis();
		new LauncherBackupManager(app).doDBToXmlExport(app, false, path, null, "my home");
		assertEquals(LauncherBackupManager.DB_EXPORT_SUCCESS, await(1).getIntExtra("result", -1));
		// The description passed to the export is read back from the written file.
		assertEquals("my home", new LauncherBackupManager(app).getDescription(path));

		// Deleting every row gives the import something to restore, and the count must return to
		// the value taken before the export.
		app.getContentResolver().delete(FavoritesDbInfo.CONTENT_URI, null, null);
		assertEquals(0, favorites());

		new LauncherBackupManager(app).doXmlToDBImport(path);
		assertEquals(LauncherBackupManager.DB_IMPORT_SUCCESS, await(2).getIntExtra("result", -1));
		assertEquals(before, favorites());
	}

	@Test
	public void fileThatIsNoBackupFailsTheRestore() throws Exception {
		java.io.File file = new java.io.File(LauncherBackupManager.EXPORT_DIR_BASE_PATH, "1500000000000");
		file.getParentFile().mkdirs();
		java.io.FileWriter out = new java.io.FileWriter(file);
		// Not XML, so parsing the file must fail.
		out.write("not xml");
		out.close();
		new LauncherBackupManager(app).doXmlToDBImport(file.getPath());
		Intent result = await(1);
		assertEquals(LauncherBackupManager.DB_IMPORT_FAILED, result.getIntExtra("result", -1));
		assertEquals(5, result.getIntExtra(LauncherBackupManager.EXCEPTION_VALUE, -1));
	}
}
