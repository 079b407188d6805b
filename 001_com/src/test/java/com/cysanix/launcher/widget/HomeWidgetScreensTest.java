package com.cysanix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * Screens that the home widgets open: the calendar with the holidays of the widget's country,
 * and the contact pick of the speed dial.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetScreensTest {

	@Test
	public void calendarListsTheHolidaysOfTheWidgetsCountry() {
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(RuntimeEnvironment.getApplication(), 7)
				.edit().putInt(CalendarConfigureActivity.PREFS_KEY_HOLIDAY, HolidayLoader.HOLIDAYS_USA).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
				.putExtra("homeWidgetId", 7).putExtra("homeWidgetType", 54);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().visible().get();

		// Turn the pager to December 2026 from the month the test runs in.
		Calendar now = Calendar.getInstance();
		int months = (2026 - now.get(Calendar.YEAR)) * 12 + (Calendar.DECEMBER - now.get(Calendar.MONTH));
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() + months, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		List<String> texts = new ArrayList<String>();
		collectTexts(pager, texts);
		assertTrue(texts.toString(), texts.contains("Christmas Day"));
		assertTrue(texts.toString(), texts.contains("25"));
	}

	@Test
	public void pickedContactIsSavedForItsSlotAndAnnounced() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
				.putExtra(ContactsSelectActivity.EXTRA_CONTACT_INDEX, 2).putExtra("homeWidgetId", 9);
		ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(select);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/12");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

		assertEquals(contact.toString(), LauncherHomeWidgetConfigureActivity
				.getSharedPreferences(RuntimeEnvironment.getApplication(), 9).getString("u2", null));
		Intent inform = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.cysanix.launcher.WIDGET.CONTACT", inform.getAction());
		assertEquals(9, inform.getIntExtra("homeWidgetId", -1));
		assertEquals(2, inform.getIntExtra(ContactsSelectActivity.EXTRA_CONTACT_INDEX, -1));
		assertTrue(select.isFinishing());
	}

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
