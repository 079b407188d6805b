/*
 * Registers a second home launcher with a readable favorites provider, then runs the copy-home
 * setting. It checks that the provider's single item lands in this launcher's favorites at the
 * same cell. The package manager learns of the other launcher through an activity with a MAIN/HOME
 * filter. The provider is created under a fixed authority, and the read permission is granted
 * before the launcher starts. The picker dialog must list one launcher, and choosing it shows the
 * start toast at once and the success toast later.
 */
package com.cysanix.launcher.backup;

import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.QueryOnlyProvider;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Copying the home of another launcher (Settings > Management > copy home screen): the installed
 * launchers whose favorites can be read are listed; the picked one's home items become this
 * launcher's home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImportHomeTest {
	/**
	 * Used as the package of both the other launcher's activity and its application info.
	 */
	static final String OTHER = "com.android.launcher";

	/** The other launcher's favorites (test data): the settings app on its first page. */
	public static class OtherFavorites extends QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Answers every query with one row shaped to the caller's projection, so columns come
			// back in the order requested. The uri, selection, arguments and sort order are
			// ignored. A projection is required, since its length sizes the row.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				switch (projection[i]) {
				case "_id": row[i] = 1; break;
				case "title": row[i] = "Imported settings"; break;
				// The launch intent is stored as a URI string, produced by toUri with no flags.
				case "intent": row[i] = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"))
						.toUri(0); break;
				case "container": row[i] = -100; break;
				case "screen": row[i] = 0; break;
				// Cell (2, 1) is what the final query expects to read back from this launcher's
				// database.
				case "cellX": row[i] = 2; break;
				case "cellY": row[i] = 1; break;
				case "spanX": case "spanY": row[i] = 1; break;
				case "itemType": case "isShortcut": case "iconType": row[i] = 0; break;
				case "appWidgetId": row[i] = -1; break;
				// Columns not listed here come back null.
				default: row[i] = null;
				}
			}
			c.addRow(row);
			return c;
		}
	}

	@Test
	public void theOtherLaunchersHomeBecomesThisHome() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		// The other launcher: a home activity and its favorites provider.
		ActivityInfo home = new ActivityInfo();
		home.packageName = OTHER;
		home.name = OTHER + ".Launcher";
		home.exported = true;
		home.applicationInfo = new ApplicationInfo();
		home.applicationInfo.packageName = OTHER;
		home.nonLocalizedLabel = "Other home";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(home);
		// A MAIN action with the HOME category is what marks the activity as a home screen for
		// intent queries.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(OTHER, home.name), filter);
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "com.android.launcher2.settings";
		// Creating the provider with this info registers it under the authority, so resolver
		// queries to it reach OtherFavorites.
		Robolectric.buildContentProvider(OtherFavorites.class).create(provider);
		// its read permission (a normal permission, granted at install)
		shadowOf(app).grantPermissions("com.android.launcher.permission.READ_SETTINGS");

		Robolectric.buildActivity(Launcher.class).setup().visible();
		waitFor(() -> Launcher.sFinishLoading);

		ManagementPreferenceFragment management = openSettings(ManagementPreferenceFragment.class);
		Preference copy = management.findPreference("management_copy_home_screen");
		copy.getOnPreferenceClickListener().onPreferenceClick(copy);
		// Runs pending main-looper tasks before the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The start toast is checked right after the click, before any waiting.
		assertEquals(app.getString(R.string.backup_toast_start), ShadowToast.getTextOfLatestToast());

		waitFor(() -> app.getString(R.string.backup_toast_otherlauncher_import_success).equals(ShadowToast.getTextOfLatestToast()));
		// Finds the imported row by its title and checks that it kept cellX 2 and cellY 1 from the
		// provider.
		try (Cursor c = app.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, new String[] { "cellX", "cellY" },
				"title=?", new String[] { "Imported settings" }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(2, c.getInt(0));
			assertEquals(1, c.getInt(1));
		}
	}
}
