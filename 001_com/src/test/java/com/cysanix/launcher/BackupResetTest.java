/*
 * Starts the launcher with the device apps and stores a remote config with persistent home on and
 * a workspace column count of 5. It also stores a user setting of 4 columns plus an extra key,
 * then taps the restore button of the last row on the backup screen. The test passes once the
 * extra key is gone and the column count reads 5.
 */
package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.waitFor;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.usersettings.PreferenceBackupRestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home reset of the backup screen (held until the home-screen cycle joins): the reset row wipes
 * the user's settings, and a persistent-home remote config puts its home grid back (ConfigManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BackupResetTest {

	@Test
	public void resetKeepsThePersistentHomeGridOfTheRemoteConfig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// Polls until the launcher reports that loading has finished, and only then writes the
		// settings.
		waitFor(() -> Launcher.sFinishLoading);
		Settings2.getRemoteConfigPreference(app).edit()
				.putBoolean(Settings2.PREF_REMOTE_CONFIG_PERSISTENT_HOME, true)
				.putInt(Settings2.PREF_REMOTE_CONFIG_WORKSPACE_CELLCOUNT_X, 5).commit();
		final SharedPreferences settings = Settings2.getSettingPreferences(app);
		settings.edit().putInt(Settings2.PREF_WORKSPACE_CELLCOUNT_X, 4).putBoolean("user.option", true).commit();

		PreferenceBackupRestoreActivity screen = Robolectric.buildActivity(PreferenceBackupRestoreActivity.class)
				.setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.preference_widget_backup_list_view);
		// The last child of the list is taken as the reset row, and its restore button is clicked.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.preference_widget_backup_item_restore)
				.performClick();

		// The reset can finish later, so the test polls until the user key is gone and the column
		// count reads the remote config's 5 instead of the 4 written above.
		waitFor(() -> !settings.contains("user.option")
				&& settings.getInt(Settings2.PREF_WORKSPACE_CELLCOUNT_X, 0) == 5);
	}
}
