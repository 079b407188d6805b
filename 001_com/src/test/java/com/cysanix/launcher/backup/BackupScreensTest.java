/*
 * Drives a backup and restore through the app's own screens under Robolectric and checks each step
 * by the toast title and by the favorites table read through the content resolver. The order
 * matters: the launcher finishes loading before the backup is made, the favorites are emptied
 * before the restore screen opens, and the dock icon kept at the start shows that the layout was
 * reloaded.
 */
package com.cysanix.launcher.backup;

import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static com.cysanix.launcher.LauncherTestSupport.toastTitle;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;
import com.cysanix.launcher.usersettings.PreferenceBackupRestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The local backup as the user runs it: Settings > Management > Backup writes the home to a named
 * backup; the backup screen lists it and restores it; the result receiver shows its message and
 * the home screen loads the restored layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BackupScreensTest {

	@Test
	public void homeBackedUpInTheSettingsIsRestoredFromTheBackupScreen() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		// Grants both storage permissions and reports external storage as mounted before any
		// screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// waitFor runs the main looper between checks of the static flag, so the dock is read only
		// after loading ends.
		waitFor(() -> Launcher.sFinishLoading);
		CellLayout dock = launcher.getHotseat().getCurrentDropLayout();
		// This first dock icon is kept; once the restore reloads the home, its parent turns null.
		final View icon = dock.getShortcutsAndWidgets().getChildAt(0);

		PreferenceFragment management = openSettings(ManagementPreferenceFragment.class);
		Preference backup = management.findPreference("management_backup_backup");
		// Calls the backup preference's own click listener, then idles the main looper so that the
		// dialog it opens is shown.
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);
		shadowOf(Looper.getMainLooper()).idle();
		// The most recent dialog is the name prompt; the name typed here comes back as the
		// backup's description on the restore screen.
		Dialog named = ShadowDialog.getLatestDialog();
		((EditText) named.findViewById(R.id.dialog_edittext)).setText("my home");
		named.findViewById(R.id.btn_preference_ok).performClick();
		waitFor(() -> app.getString(R.string.backup_toast_export_success).equals(toastTitle()));

		// Removes every favorites row, so a nonzero count at the end can only come from the
		// restore.
		app.getContentResolver().delete(FavoritesDbInfo.CONTENT_URI, null, null);
		PreferenceBackupRestoreActivity screen = Robolectric.buildActivity(PreferenceBackupRestoreActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.preference_widget_backup_list_view);
		// the backup, then the reset row
		assertEquals(2, list.getChildCount());
		assertEquals("my home", ((TextView) list.getChildAt(0).findViewById(R.id.preference_widget_backup_item_description))
				.getText().toString());
		// The restore button opens a dialog; its OK button starts the import, which is checked by
		// the success toast.
		list.getChildAt(0).findViewById(R.id.preference_widget_backup_item_restore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_preference_ok).performClick();
		waitFor(() -> app.getString(R.string.backup_toast_import_success).equals(toastTitle()));

		// The home screen loaded the restored layout again: new views in place of the old ones.
		waitFor(() -> icon.getParent() == null && dock.getShortcutsAndWidgets().getChildCount() > 0);
		// try-with-resources closes the cursor once the row count has been checked.
		try (android.database.Cursor c = app.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.getCount() > 0);
		}
	}
}
