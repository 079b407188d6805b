package com.cysanix.launcher.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity.Header;

import com.cysanix.launcher.InducePopupActivity;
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
 * start schedules its popup an hour later.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Test
	public void defaultHomeRowOpensTheHomeChooser() {
		UserSettingsMainActivity hub = Robolectric.buildActivity(UserSettingsMainActivity.class).setup().get();
		Header row = null;
		for (int i = 0; i < hub.getListView().getAdapter().getCount(); i++) {
			Header h = (Header) hub.getListView().getAdapter().getItem(i);
			if (h.id == R.id.settings_header_management_default_home) {
				row = h;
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
		long before = SystemClock.elapsedRealtime();
		Robolectric.buildActivity(InduceStartActivity.class).setup();

		assertTrue(Settings2.getTempPreferences(app).getBoolean("induce.started", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.getTriggerAtMs() >= before + 3600000L);
		Intent popup = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(InducePopupActivity.class.getName(), popup.getComponent().getClassName());
	}
}
