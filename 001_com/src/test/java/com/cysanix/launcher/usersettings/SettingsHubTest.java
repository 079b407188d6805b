/*
 * Robolectric tests of the settings hub and its sub-screens, run against a launcher started in
 * setUp so saved settings can be checked on the live home screen. Fragment screens are opened by
 * starting UserSettingsMainActivity with EXTRA_SHOW_FRAGMENT and taking the first
 * PreferenceFragment it holds. Picker screens are separate activities, built directly or from the
 * intent the previous screen started, and their OK buttons write to the settings preferences that
 * the assertions read back. The auto-folder reset test waits for the reset broadcast and then for
 * a task run through LauncherModel.runHelper, so the reload is done before the next test.
 */
package com.cysanix.launcher.usersettings;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.CropWallpaper;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The settings hub: its headers are built from launcher_usersettings_headers, a new home grid picked
 * in the home screen's settings and a dock size picked in the dock settings are saved, and closing the settings broadcasts PREFERENCE_CHANGED so
 * the running home screen lays itself out with the new grid; the drawer's sort screen keeps the
 * stored type that its list shows; "Fixed" wallpaper scrolling is the crop screen's one-screen mode; badges turned off in the badge settings are no longer drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsHubTest {
	private Application app;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		launcher = startLauncher();
	}

	/**
	 * Returns the first PreferenceFragment in the fragment manager, or null if none is attached;
	 * the EXTRA_SHOW_FRAGMENT fragment is added by a transaction, so callers idle the main looper
	 * first.
	 */
	private static PreferenceFragment shownFragment(PreferenceActivity activity) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof PreferenceFragment) {
				return (PreferenceFragment) f;
			}
		}
		return null;
	}

	@Test
	public void aNewHomeGridAndDockAreSavedAndLaidOutWhenTheSettingsClose() {
		ActivityController<UserSettingsMainActivity> settings = Robolectric.buildActivity(UserSettingsMainActivity.class,
				new Intent(app, UserSettingsMainActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
						ScreenHomePreferenceFragment.class.getName())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment home = shownFragment(settings.get());
		assertNotNull(home);
		Preference grid = home.findPreference("screen_gridsettings");
		// The grid row starts PreferenceGridActivity, which the test builds from the captured
		// intent.
		grid.getOnPreferenceClickListener().onPreferenceClick(grid);

		Intent pick = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(PreferenceGridActivity.class.getName(), pick.getComponent().getClassName());
		PreferenceGridActivity picker = Robolectric.buildActivity(PreferenceGridActivity.class, pick).setup().get();
		// the column pager starts at 3: page 2 is five columns
		((ViewPager) picker.findViewById(R.id.x_picker)).setCurrentItem(2);
		picker.findViewById(R.id.btn_preference_ok).performClick();
		// OK stores the column count for the page, not the page index.
		assertEquals(5, Settings2.getSettingPreferences(app).getInt("workspace.cellcount_x", 0));
		PreferenceHotseatCellActivity dock = Robolectric.buildActivity(PreferenceHotseatCellActivity.class).setup().get();
		// page n is n + 1 icons
		((ViewPager) dock.findViewById(R.id.x_picker)).setCurrentItem(5);
		dock.findViewById(R.id.btn_preference_ok).performClick();
		// Page 5 therefore saves 6 under hotseat.cellcount_x.
		assertEquals(6, Settings2.getSettingPreferences(app).getInt("hotseat.cellcount_x", 0));

		// Tearing the settings activity down sends the change broadcast; idling lets the launcher
		// handle it before the checks.
		settings.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Page 0 of the workspace and of the hotseat are CellLayouts, and getCountX is their
		// column count.
		assertEquals(5, ((CellLayout) launcher.getWorkspace().getPageAt(0)).getCountX());
		assertEquals(6, ((CellLayout) launcher.getHotseat().getPageAt(0)).getCountX());
	}

	@Test
	public void theHubListsItsHeadersAndTheSortScreenShowsTheStoredType() {
		UserSettingsMainActivity hub = Robolectric.buildActivity(UserSettingsMainActivity.class).setup().get();
		ListView list = hub.getListView();
		// A lower bound only, so more headers in launcher_usersettings_headers still pass.
		assertTrue(list.getAdapter().getCount() >= 8);

		// type 4 is shown as the basic order; the first install order (5) is the fifth row
		Settings2.getSettingPreferences(app).edit().putInt("allapps.type", 5).commit();
		PreferenceAppSortActivity sort = Robolectric.buildActivity(PreferenceAppSortActivity.class).setup().get();
		ListView rows = (ListView) sort.findViewById(R.id.preference_list);
		// Position 4, counted from 0, is the fifth row, the one for stored type 5.
		assertEquals(4, rows.getCheckedItemPosition());
		// A to Z, the second row, is the drawer's simple view (2)
		rows.setItemChecked(1, true);
		sort.findViewById(R.id.btn_preference_ok).performClick();
		// OK maps the checked row back to a type, row 1 saving 2.
		assertEquals(2, Settings2.getSettingPreferences(app).getInt("allapps.type", -1));
	}

	@Test
	public void badgesTurnedOffAreNoLongerDrawn() {
		// badgeEnabled is a static field on Launcher, read directly without going through the
		// preferences.
		assertTrue(Launcher.badgeEnabled);
		PreferenceActivity settings = Robolectric.buildActivity(UserSettingsMainActivity.class,
				new Intent(app, UserSettingsMainActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
						BadgePreferenceFragment.class.getName())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment badges = shownFragment(settings);
		ListView rows = (ListView) badges.getView().findViewById(android.R.id.list);
		// Row 0 is the badge count checkbox; clicking its row toggles it, and both the stored
		// value and Launcher.badgeEnabled must follow.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBoxPreference) badges.findPreference("badge.count.enabled")).isChecked());
		assertFalse(Settings2.getSettingPreferences(app).getBoolean("badge.count.enabled", true));
		assertFalse(Launcher.badgeEnabled);
	}

	@Test
	public void resettingTheAutoFoldersOnceConfirmedReloadsTheLauncher() throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(UserSettingsMainActivity.class,
				new Intent(app, UserSettingsMainActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
						ScreenAppPreferenceFragment.class.getName())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Preference reset = shownFragment(settings).findPreference("screen_autofolder_init");
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is found by the exact tag the screen gives it.
		DialogFragment confirm = (DialogFragment) settings.getFragmentManager().findFragmentByTag("PreferenceBackupRestoreActivity_BackupDelete");
		confirm.getDialog().findViewById(R.id.btn_preference_ok).performClick();
		// Polls the broadcasts recorded by the application's shadow until a LAUNCHER_RESET is
		// among them.
		waitFor(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("com.cysanix.launcher.intent.action.LAUNCHER_RESET".equals(sent.getAction())) {
					return true;
				}
			}
			return false;
		});
		// The reload that the broadcast starts ends on the model's worker before the next test begins.
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array lets the lambda set a flag from inside; the worker runs the task
		// after the work already queued on it, so the flag turning true marks the end of the
		// reload.
		boolean[] reloaded = new boolean[1];
		LauncherModel.runHelper(() -> reloaded[0] = true);
		waitFor(() -> reloaded[0]);
	}

	@Test
	public void fixedWallpaperScrollingOpensTheCropScreenOnOneScreen() {
		PreferenceBackgroundScrollingActivity scrolling = Robolectric.buildActivity(PreferenceBackgroundScrollingActivity.class).setup().get();
		// "Fixed", the second row
		((ListView) scrolling.findViewById(R.id.preference_list)).setItemChecked(1, true);
		// OK saves "Fixed", which the crop screen reads when it is built.
		scrolling.findViewById(R.id.btn_preference_ok).performClick();
		// A 400x300 ARGB_8888 bitmap goes in the "data" extra; mode_h being selected is the
		// one-screen mode.
		Intent pick = new Intent(app, CropWallpaper.class).putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, pick).setup().get();
		assertTrue(crop.findViewById(R.id.mode_h).isSelected());
	}
}
