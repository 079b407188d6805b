/*
 * Robolectric tests drive the launcher's bar screens from start to saved preference. The first
 * test long-presses a view in the home screen's bar, takes the chooser request the launcher
 * started, answers it with a bar type, and checks both the swapped widget in the same container
 * and a ringer toggle in the new bar. The second starts the chooser from a plain activity, turns
 * its pager and reads the returned type. The third refuses an over-full DIY selection, then checks
 * the saved type, the item string and the change broadcast. The find helper searches a view tree
 * for a widget class.
 */
package com.cysanix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.widget.QuicksettingsBoldWidget;
import com.cysanix.launcher.widget.QuicksettingsWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher bar screens: a long press on the bar opens the chooser and home shows the bar
 * chosen there, working; the chooser hands the chosen bar type back, and the DIY screen keeps the bar at
 * seven slots and saves its order.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherBarScreensTest {

	@Test
	public void barChosenAfterALongPressOnTheBarShowsOnHomeAndWorks() {
		// setup() runs the lifecycle through resume and visible() attaches the window, so the
		// bar's views are laid out before they are clicked.
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// The same container reference is checked after the result arrives, so the new widget must
		// be placed inside this container.
		View bar = launcher.getSearchBar().findViewById(R.id.snow_widget_container);
		// The first start shows the quick-settings bar (type 5 is not offered outside Korea: type 3).
		assertTrue(find(bar, QuicksettingsWidget.class) != null);
		bar.findViewById(R.id.widget_ring).performLongClick();

		ShadowActivity shadow = shadowOf(launcher);
		// Taking the recorded request confirms the long press started the chooser for a result,
		// and gives the intent that receiveResult needs.
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LauncherBarCustomizeActivity.class.getName(), chooser.getComponent().getClassName());
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("bar.type", 8));

		assertTrue(find(bar, QuicksettingsBoldWidget.class) != null);
		assertTrue(find(bar, QuicksettingsWidget.class) == null);
		// The -1 default makes a missing key fail instead of matching.
		assertEquals(8, Settings2.getSettingPreferences(launcher).getInt("workspace.snow_widget_type", -1));

		// Its ring toggle steps the ringer from normal to vibrate.
		AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
		// The ringer is set to normal first so the click's step starts from a known mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		bar.findViewById(R.id.widget_ring).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	/**
	 * Depth-first, parent before children; returns the first match in that order, or null when no
	 * view in the tree is an instance of the class.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void chooserReturnsTheBarTypeOfTheShownPage() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		caller.startActivityForResult(new Intent(caller, LauncherBarCustomizeActivity.class), 7);
		// The recorded intent is reused to build the chooser, so it starts with exactly what the
		// caller sent.
		Intent started = shadowOf(caller).getNextStartedActivity();

		ActivityController<LauncherBarCustomizeActivity> c = Robolectric.buildActivity(
				LauncherBarCustomizeActivity.class, started);
		// Set on the not-yet-created instance so the calling activity is in place before any
		// lifecycle method runs.
		shadowOf(c.get()).setCallingActivity(caller.getComponentName());
		LauncherBarCustomizeActivity chooser = c.setup().get();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.select_bar);
		pager.setCurrentItem(1);
		chooser.buttonClick(null);

		ShadowActivity shadow = shadowOf(chooser);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The expected type is read from the same array at the pager's index 1, so the test
		// follows that array's order.
		assertEquals(LauncherBarCustomizeActivity.sBarOrder21_NoKorea[1],
				shadow.getResultIntent().getIntExtra("bar.type", -1));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void diyKeepsSevenSlotsAndSavesTheOrder() {
		LauncherBarDiyActivity diy = Robolectric.buildActivity(LauncherBarDiyActivity.class).setup().get();
		// Seven of the eight items are on, so adding the date (two more slots) is refused.
		CheckBox day = (CheckBox) diy.findViewById(R.id.day_toggle);
		// A click would normally check the box; it staying unchecked shows the refusal.
		day.performClick();
		assertFalse(day.isChecked());

		diy.confirmClick(null);
		SharedPreferences prefs = Settings2.getSettingPreferences(RuntimeEnvironment.getApplication());
		assertEquals(10, prefs.getInt("workspace.snow_widget_type", -1));
		// Each item is saved as name,flag followed by a colon, for all eight items in order, with
		// only rotation off.
		assertEquals("wifi,true:bluetooth,true:gps,true:ring,true:ringsett,true:flash,true:killer,true:rotation,false:",
				prefs.getString("workspace.snow_widget_type_custom_items", null));
		// The first recorded broadcast must be the settings-changed notice.
		assertEquals("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
