/*
 * Robolectric tests that each build one onboarding screen, trigger its action directly and check
 * what it leaves behind. The action is a header click, a preference listener, a list item click or
 * a button click. What it leaves behind is the next started activity or service, a stored flag, or
 * an alarm in the shadow alarm manager. The move-to-another-launcher test first registers a fake
 * activity with a MAIN/HOME/DEFAULT filter, so the package manager has a second home to offer.
 */
package com.cysanix.launcher.usersettings;

import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cysanix.launcher.HomeService;
import com.cysanix.launcher.InducePopupActivity;
import com.cysanix.launcher.IntroActivity;
import com.cysanix.launcher.InduceStartActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Onboarding: the "use as default home" row asks the system for the home chooser, and the induce
 * start schedules its popup an hour later; About's "move to another launcher" lists the other home
 * apps and starts the one picked; the intro's start button records the first run and asks for the
 * home chooser with its help overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Test
	public void defaultHomeRowOpensTheHomeChooser() {
		// Scans every header; the default-home header is clicked when its id matches, and row
		// stays null if none does, which assertNotNull reports.
		UserSettingsMainActivity hub = Robolectric.buildActivity(UserSettingsMainActivity.class).setup().get();
		Header row = null;
		for (int i = 0; i < hub.getListView().getAdapter().getCount(); i++) {
			Header h = (Header) hub.getListView().getAdapter().getItem(i);
			if (h.id == R.id.settings_header_management_default_home) {
				row = h;
				// onHeaderClick is called directly, and the hub answers with a MAIN/HOME intent
				// rather than a fragment.
				hub.onHeaderClick(h, i);
			}
		}
		assertNotNull(row);
		Intent chooser = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, chooser.getAction());
		assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void induceStartSchedulesThePopupAnHourLater() {
		Application app = RuntimeEnvironment.getApplication();
		// Read before the activity is built, so the alarm time can be checked against a lower
		// bound.
		long before = SystemClock.elapsedRealtime();
		// setup alone is enough: the flag and the alarm are both set while the activity starts.
		Robolectric.buildActivity(InduceStartActivity.class).setup();

		assertTrue(Settings2.getTempPreferences(app).getBoolean("induce.started", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// 3,600,000 ms is one hour; >= leaves room for the activity reading the clock later than
		// the test did.
		assertTrue(alarm.getTriggerAtMs() >= before + 3600000L);
		// The alarm's operation is a PendingIntent, and its saved intent names the popup activity.
		Intent popup = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(InducePopupActivity.class.getName(), popup.getComponent().getClassName());
	}

	@Test
	public void moveToAnotherLauncherStartsThePickedHome() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo other = new ActivityInfo();
		other.packageName = "org.example.home";
		other.name = "org.example.home.Home";
		other.nonLocalizedLabel = "Other home";
		other.exported = true;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(other);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// CATEGORY_DEFAULT is added because implicit lookups made with MATCH_DEFAULT_ONLY skip
		// filters without it.
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter is attached by ComponentName to the activity added just before.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(other.packageName, other.name), home);

		PreferenceFragment about = openSettings(AboutPreferenceFragment.class);
		Preference move = about.findPreference("management_move_to_other_launcher");
		move.getOnPreferenceClickListener().onPreferenceClick(move);
		// the click goes on to the screen's own intent
		Intent open = move.getIntent();
		assertEquals(PreferenceMoveToOtherLauncherActivity.class.getName(), open.getComponent().getClassName());

		PreferenceMoveToOtherLauncherActivity list = Robolectric.buildActivity(PreferenceMoveToOtherLauncherActivity.class, open)
				.setup().get();
		ListView rows = (ListView) list.findViewById(R.id.preference_list);
		// One row, for the registered home.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The click shows a confirm dialog fragment through a posted transaction; idling makes it
		// findable by tag.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DialogFragment confirm = (android.app.DialogFragment) list.getFragmentManager()
				.findFragmentByTag("PreferenceMoveToOtherLauncherActivity_CreateMoveToOtherLauncherDialog");
		confirm.getDialog().findViewById(R.id.btn_preference_ok).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		// OK starts the picked home by its explicit component.
		assertEquals(new ComponentName("org.example.home", "org.example.home.Home"), started.getComponent());
	}

	@Test
	public void introStartAsksForTheHomeChooser() {
		Application app = RuntimeEnvironment.getApplication();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().visible().get();
		ViewPager pages = (ViewPager) intro.findViewById(R.id.intro_pager);
		// Moves to the last page, where the start button is; the loop keeps the last Button among
		// the pager's touchables.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View start = null;
		for (android.view.View v : pages.getTouchables()) {
			if (v instanceof android.widget.Button) {
				start = v;
			}
		}
		start.performClick();

		// One click both stores intro.start in the settings preferences and starts HomeService and
		// the home chooser before finishing.
		assertTrue(Settings2.getSettingPreferences(app).getBoolean("intro.start", false));
		Intent chooser = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, chooser.getAction());
		assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(HomeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
