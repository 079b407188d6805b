/*
 * Robolectric tests that drive the gesture settings and the running launcher together. setUp
 * installs the device apps, adds an accelerometer to the shadow sensor manager and binds the shake
 * gesture to the drawer action in the settings preferences. Only then does it start the launcher,
 * so the launcher starts with both already in place. One test picks the drawer action for swipe up
 * from the motion settings dialog and replays a swipe on the workspace. Another checks the title
 * of the app chooser started for a gesture, and the third feeds accelerometer events. The main
 * looper is idled after each step that posts work.
 */
package com.cysanix.launcher.usersettings;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Gestures to actions: the gesture settings bind "swipe up" to the app drawer, and a swipe up on
 * the home screen then opens the drawer; shaking the device twice runs the action bound to the shake.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GestureSettingsTest {
	private Application app;
	/**
	 * Started in setUp after the sensor and the shake binding are in place; every test acts on
	 * this instance.
	 */
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		// The accelerometer is added before startLauncher, and twoShakesRunTheShakesAction later
		// looks up the same sensor with getDefaultSensor to build its events.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// commit writes synchronously, so the shake binding is stored before startLauncher runs.
		Settings2.getSettingPreferences(app).edit().putInt(Gestures.getGesturePreferenceKeyByType(Gestures.GestureIds.GESTURE_DEVICE_SHAKING),
				Gestures.GestureActions.GESTURE_SHOW_ALLAPPS).commit();
		launcher = startLauncher();
	}

	@Test
	public void swipeUpBoundToTheDrawerOpensIt() {
		PreferenceFragment motion = openSettings(MotionPreferenceFragment.class);
		assertNotNull(motion);
		Preference swipeUp = motion.findPreference("swipe_up");
		// The click listener is called directly; the dialog fragment it shows is committed by a
		// posted transaction, so the looper is idled before findFragmentByTag can see it.
		swipeUp.getOnPreferenceClickListener().onPreferenceClick(swipeUp);
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment chooser = (DialogFragment) motion.getActivity().getFragmentManager()
				.findFragmentByTag("PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
		ListView actions = (ListView) chooser.getDialog().findViewById(R.id.dialog_list);
		// drawer stays -1 if no non-category row carries the drawer action; the loop keeps the
		// last match, and item.value is a String, so the int action is compared through
		// String.valueOf.
		int drawer = -1;
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			SettingItem item = (SettingItem) actions.getAdapter().getItem(i);
			if (!item.isCategory && String.valueOf(Gestures.GestureActions.GESTURE_SHOW_ALLAPPS).equals(item.value)) {
				drawer = i;
			}
		}
		assertTrue(drawer >= 0);
		// The chosen action is saved under the swipe-up key; -1 is the read-back default, so an
		// unsaved choice fails the assertion.
		actions.performItemClick(actions.getAdapter().getView(drawer, null, actions), drawer, drawer);
		assertEquals(Gestures.GestureActions.GESTURE_SHOW_ALLAPPS,
				Settings2.getSettingPreferences(app).getInt(Gestures.getGesturePreferenceKeyByType(Gestures.GestureIds.GESTURE_SWIPE_UP), -1));

		assertFalse(launcher.isAllAppsOpen());
		View workspace = launcher.getWorkspace();
		// The swipe starts at y=1500 px and moves up 50 px at a time from 1450 to 600 (18 moves,
		// 16 ms apart), then lifts at 600: 900 px, about 300 dp at xxhdpi's density of 3, in 304
		// ms.
		long t = SystemClock.uptimeMillis();
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
		for (int y = 1450; y >= 600; y -= 50) {
			// Arguments are evaluated left to right, so the first is t before the increment and
			// each MOVE's event time is 16 ms after the previous one.
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 540, y, 0));
		}
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 540, 600, 0));
		// Idling runs any work the swipe posted before isAllAppsOpen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isAllAppsOpen());
	}

	@Test
	public void theAppChooserOfAGestureIsTitledWithTheGesture() {
		PreferenceFragment motion = openSettings(MotionPreferenceFragment.class);
		Preference swipeUp = motion.findPreference("swipe_up");
		swipeUp.getOnPreferenceClickListener().onPreferenceClick(swipeUp);
		shadowOf(Looper.getMainLooper()).idle();
		ListView actions = (ListView) ((DialogFragment) motion.getActivity().getFragmentManager()
				.findFragmentByTag("PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog")).getDialog().findViewById(R.id.dialog_list);
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			SettingItem item = (SettingItem) actions.getAdapter().getItem(i);
			if (!item.isCategory && "8".equals(item.value)) { // run an app
				actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
			}
		}
		// Picking "run an app" starts the chooser instead of saving a value; the captured intent
		// is used to build ChooseActivity so its title can be checked against the swipe-up title
		// string.
		Intent pick = shadowOf(motion.getActivity()).getNextStartedActivity();
		ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, pick).setup().get();
		assertEquals(app.getString(R.string.setting_motion_homescreen_motion_swipe_up_title),
				((TextView) chooser.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void twoShakesRunTheShakesAction() throws Exception {
		assertFalse(launcher.isAllAppsOpen());
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 2; i++) {
			// Each event reports twice standard gravity on x (2 × 9.80665 ≈ 19.61 m/s²) and zero
			// on y and z.
			SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					new float[] { 2 * SensorManager.GRAVITY_EARTH, 0, 0 }).build();
			// The shadow manager hands the event to the listeners registered with it.
			shadowOf(sensors).sendSensorEventToListeners(shake);
			// the detector counts shakes at least half a second apart (wall-clock time)
			Thread.sleep(550);
		}
		// Idling runs whatever the second shake posted, so the drawer is open before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isAllAppsOpen());
	}
}
