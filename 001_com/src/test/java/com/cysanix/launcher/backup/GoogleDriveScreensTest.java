/*
 * Runs the Drive backup and restore through the settings screens, with the Drive folder set to a
 * temporary directory for each test. It starts the launcher and waits for loading. It then
 * triggers the preference click listeners directly, fills in the backup-name dialog and waits for
 * the success toast. The restore item must start the Drive restore activity, which is built from
 * that exact intent and must list the single backup under the typed name. Each step after a click
 * is waited for with waitFor, since its result shows up only after later tasks run.
 */
package com.cysanix.launcher.backup;

import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static com.cysanix.launcher.LauncherTestSupport.toastTitle;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;
import com.cysanix.launcher.usersettings.PreferenceBackupRestoreGoogleDriveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Drive backup as the user runs it: Settings > Management > Google Drive backup connects,
 * names and uploads the home (the Drive replacement keeps the files in a folder); the Drive
 * restore screen lists it and restores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GoogleDriveScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		System.setProperty("googledrive.dir", folder.newFolder("drive").getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("googledrive.dir");
	}

	@Test
	public void homeBackedUpOnDriveIsRestoredFromTheDriveScreen() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		// Both storage permissions are granted before the launcher is built, so its startup sees
		// them already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(Launcher.class).setup().visible();
		waitFor(() -> Launcher.sFinishLoading);

		ManagementPreferenceFragment management = openSettings(ManagementPreferenceFragment.class);
		// signing in shows the Drive backup and restore items
		Preference login = management.findPreference("management_googledrive_login");
		// Invokes the item's click listener directly, which is what a tap on it would run.
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		final ManagementPreferenceFragment shown = management;
		// The backup item is looked up again on each poll because it appears only after sign-in.
		waitFor(() -> shown.findPreference("management_backup_googledrive") != null);
		Preference backup = management.findPreference("management_backup_googledrive");
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);
		// connected, the name dialog opens
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
		// The dialog is taken only after the wait has seen the latest one holding the name field.
		// The name typed into it is later shown as the backup's description.
		Dialog named = ShadowDialog.getLatestDialog();
		((EditText) named.findViewById(R.id.dialog_edittext)).setText("drive home");
		named.findViewById(R.id.btn_preference_ok).performClick();
		waitFor(() -> app.getString(R.string.googledrive_backup_toast_export_success).equals(toastTitle()));

		Preference restore = management.findPreference("management_backup_restore_googledrive");
		restore.getOnPreferenceClickListener().onPreferenceClick(restore);
		// The restore item must start an activity rather than act in place, and that activity is
		// taken from the settings activity's queue.
		Intent open = shadowOf(management.getActivity()).getNextStartedActivity();
		assertEquals(PreferenceBackupRestoreGoogleDriveActivity.class.getName(), open.getComponent().getClassName());
		// Built from the captured intent, so the screen receives whatever extras the fragment put
		// into it.
		PreferenceBackupRestoreGoogleDriveActivity screen = Robolectric.buildActivity(
				PreferenceBackupRestoreGoogleDriveActivity.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.preference_widget_backup_listview);
		// Exactly one row is expected because the Drive folder is new for this test and holds only
		// the upload above.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("drive home", ((TextView) row.findViewById(R.id.preference_widget_backup_item_description)).getText().toString());
		row.findViewById(R.id.preference_widget_backup_item_restore).performClick();
		// Runs the queued main-looper work so the confirmation dialog exists before its OK button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_preference_ok).performClick();
		waitFor(() -> app.getString(R.string.backup_toast_import_success).equals(toastTitle()));
	}
}
