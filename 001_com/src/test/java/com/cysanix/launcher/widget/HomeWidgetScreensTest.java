/*
 * Opens each screen that a home widget launches, passing the widget id extras the screen reads,
 * and checks where its work lands. Results show up as widget-scoped preferences from
 * LauncherHomeWidgetConfigureActivity.getSharedPreferences, as broadcasts recorded by the shadow
 * application, and as result codes and started intents. The calendar test seeds the widget's
 * preferences before building the activity. collectTexts walks a view tree depth first to gather
 * every TextView's text for checks on what a page shows.
 */
package com.cysanix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screens that the home widgets open: the calendar with the holidays of the widget's country,
 * the contact pick of the speed dial, the clock's style settings, the battery details with all
 * tips, and the quick-settings function list.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetScreensTest {

	@Test
	public void calendarListsTheHolidaysOfTheWidgetsCountry() {
		// Writes the country into widget 7's own preference file. The homeWidgetId extra below
		// must be the same 7 for the calendar to read it.
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(RuntimeEnvironment.getApplication(), 7)
				.edit().putInt(CalendarConfigureActivity.PREFS_KEY_HOLIDAY, HolidayLoader.HOLIDAYS_USA).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
				.putExtra("homeWidgetId", 7).putExtra("homeWidgetType", 54);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().visible().get();

		// Turn the pager to December 2026 from the month the test runs in.
		Calendar now = Calendar.getInstance();
		// Counts months from the run date to the target month. For example, a run one year earlier
		// in month index 2 gives 1 * 12 + (11 - 2) = 21 pages forward.
		int months = (2026 - now.get(Calendar.YEAR)) * 12 + (Calendar.DECEMBER - now.get(Calendar.MONTH));
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.pager);
		// Passing false switches pages without animation, so a single looper idle is enough to
		// settle the pager.
		pager.setCurrentItem(pager.getCurrentItem() + months, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		List<String> texts = new ArrayList<String>();
		// ViewPager keeps neighbouring pages as children, so the collected texts can include the
		// adjacent months as well as the current one.
		collectTexts(pager, texts);
		// Passing the collected texts as the failure message shows what the pages held when the
		// check fails.
		assertTrue(texts.toString(), texts.contains("Christmas Day"));
		assertTrue(texts.toString(), texts.contains("25"));
	}

	@Test
	public void mondayFirstCalendarShowsTheFirstOfAMonthStartingOnSunday() {
		Locale saved = Locale.getDefault();
		// The German locale starts weeks on Monday. The finally block restores the saved default
		// so that later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			CalendarMonthView month = new CalendarMonthView(RuntimeEnvironment.getApplication());
			// 1 February 2026 is a Sunday, the last column of a Monday-first week.
			month.setup(2026, Calendar.FEBRUARY);
			// Lays the view out at 700 by 700 pixels so that it has non-zero bounds to draw into.
			month.layout(0, 0, 700, 700);
			final List<String> drawn = new ArrayList<String>();
			// A Canvas whose drawText only records the string, so the test sees what would be
			// painted without any bitmap.
			month.draw(new Canvas() {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					drawn.add(text);
				}
			});
			assertTrue(drawn.toString(), drawn.contains("1"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void pickedContactIsSavedForItsSlotAndAnnounced() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
				.putExtra(ContactsSelectActivity.EXTRA_CONTACT_INDEX, 2).putExtra("homeWidgetId", 9);
		ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(select);
		// Creating the activity immediately starts a pick for a result. The test answers that pick
		// itself.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/12");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

		assertEquals(contact.toString(), LauncherHomeWidgetConfigureActivity
				.getSharedPreferences(RuntimeEnvironment.getApplication(), 9).getString("u2", null));
		// Index 0 assumes the contact broadcast is the first one sent in this test.
		Intent inform = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.cysanix.launcher.WIDGET.CONTACT", inform.getAction());
		assertEquals(9, inform.getIntExtra("homeWidgetId", -1));
		assertEquals(2, inform.getIntExtra(ContactsSelectActivity.EXTRA_CONTACT_INDEX, -1));
		assertTrue(select.isFinishing());
	}

	@Test
	public void clockStyleChosenInItsSettingsIsSavedForTheWidget() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalogClockConfigureActivity.class)
				.putExtra("homeWidgetId", 4).putExtra("homeWidgetType", 52);
		AnalogClockConfigureActivity settings = Robolectric.buildActivity(AnalogClockConfigureActivity.class, intent)
				.setup().get();
		ViewGroup styles = (ViewGroup) settings.findViewById(R.id.list_main);
		assertTrue(styles.getChildCount() > 1);
		View second = styles.getChildAt(1);
		second.performClick();
		// Passing a null view works here because the handler does not depend on which view
		// triggered it.
		settings.buttonClick(null);

		// Each style row carries its HomeWidgetStyle as its tag. The saved name must match the
		// style of the clicked row.
		HomeWidgetManager.HomeWidgetStyle chosen = (HomeWidgetManager.HomeWidgetStyle) second.getTag();
		assertEquals(chosen.styleName, LauncherHomeWidgetConfigureActivity
				.getSharedPreferences(RuntimeEnvironment.getApplication(), 4).getString("st", null));
		ShadowActivity shadow = shadowOf(settings);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(4, shadow.getResultIntent().getIntExtra("homeWidgetId", -1));
		assertEquals("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void batteryDetailsShowTheLevelAndOpenAllTips() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryInfoActivity.class)
				.putExtra("BatteryWidgetId", 6).putExtra("StyleName", "info");
		BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class, intent).setup().visible().get();
		// Level 37 on a scale of 50 gives 74 percent. A voltage of 4187 mV must show as "4.1V", so
		// the value is truncated rather than rounded, which would give 4.2.
		info.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_VOLTAGE, 4187));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		BatteryWidgetTheme1 gauge = (BatteryWidgetTheme1) info.findViewById(R.id.battery_circle);
		assertEquals(74, gauge.getBatteryLevel());
		assertEquals("4.1V", gauge.getBatteryVolt());

		info.findViewById(R.id.all_battery_tips).performClick();
		Intent all = shadowOf(info).getNextStartedActivity();
		assertEquals(BatteryAllTipsActivity.class.getName(), all.getComponent().getClassName());
		BatteryAllTipsActivity tips = Robolectric.buildActivity(BatteryAllTipsActivity.class, all).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.battery_allTips_listView);
		// The list must hold one row per entry of the tips array, so every tip is shown.
		assertEquals(info.getResources().getStringArray(R.array.battery_tips).length, list.getAdapter().getCount());
	}

	@Test
	public void powerSavingOpensTheBatterySaverScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryInfoActivity.class)
				.putExtra("BatteryWidgetId", 6).putExtra("StyleName", "info");
		BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class, intent).setup().get();
		info.findViewById(R.id.battery_saving).performClick();
		// The saving button targets the system settings' battery saver screen by its explicit
		// component.
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$BatterySaverSettingsActivity"),
				shadowOf(info).getNextStartedActivity().getComponent());
	}

	@Test
	public void quickSettingsFunctionTurnedOnIsSavedForTheWidget() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickSettingConfigureActivity.class)
				.putExtra("homeWidgetId", 8).putExtra("homeWidgetType", 57);
		QuickSettingConfigureActivity settings = Robolectric.buildActivity(QuickSettingConfigureActivity.class, intent)
				.setup().get();
		// Selects tab index 2 before reading list_main, since the list's rows depend on the
		// selected tab.
		settings.setTab(2);
		ViewGroup functions = (ViewGroup) settings.findViewById(R.id.list_main);
		// Five functions are on by default; turning wifi on reaches the cap of six.
		functions.getChildAt(0).performClick();
		// Once the cap is reached, a function that is still off is disabled so that it cannot be
		// added.
		assertFalse(functions.getChildAt(1).isEnabled());
		settings.buttonClick(null);

		int saved = LauncherHomeWidgetConfigureActivity.getSharedPreferences(RuntimeEnvironment.getApplication(), 8)
				.getInt(QuickSettingConfigureActivity.PREFS_KEY_ENABLED_ITEMS, 0);
		// The saved value is a bit mask, so the wifi bit is checked by masking rather than by
		// comparing the whole value.
		assertEquals(QuickSetting.QUICKSETTING_WIFI, saved & QuickSetting.QUICKSETTING_WIFI);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	/**
	 * Recurses into every ViewGroup child and stops at TextViews, so texts nested inside a
	 * TextView subclass that is also a container are not visited.
	 */
	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
