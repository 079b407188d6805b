/*
 * Calls the action helpers directly with ResultNLU commands from VoiceTestData.command, which
 * takes an action and then type and text pairs. No engine or service is involved. Launcher apps
 * are registered with Robolectric's package manager so that app-name matching has labels to
 * compare. The world-clock and holiday test first copies the three bundled databases out of the
 * raw resources. Results are checked through returned intents, success and error flags, and, for
 * holidays, the data handed to a listener.
 */
package com.skt.prod.voice.ui.action;

import static com.skt.prod.voice.ui.action.VoiceTestData.addLauncherApp;
import static com.skt.prod.voice.ui.action.VoiceTestData.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;
import android.provider.Settings;

import com.skt.prod.voice.ui.data.AlarmData;
import com.skt.prod.voice.ui.data.DateTimeData;
import com.skt.prod.voice.ui.data.HolidayData;
import com.skt.prod.voice.ui.data.TimerData;
import com.skt.prod.voice.ui.database.DBManager;
import com.skt.prod.voice.ui.database.DBManagerHolidayDate;
import com.skt.prod.voice.ui.database.DBManagerHolidayName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The rules that turn understood commands into actions. */
@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {

	/**
	 * Registers four apps whose labels overlap, so both exact matching and partial matching are
	 * exercised.
	 */
	@Test
	public void appNamesPickAnExactLabelOrOfferTheCloseOnes() {
		Application app = RuntimeEnvironment.getApplication();
		addLauncherApp(app, "com.example.memo", "메모");
		addLauncherApp(app, "com.example.memopad", "메모장");
		addLauncherApp(app, "com.example.cam", "카메라");
		addLauncherApp(app, "com.example.campro", "카메라 프로");

		// "메모" is also contained in "메모장", but the exact label wins and yields com.example.memo.
		ActionResult exact = ActionRunner.run(app, command("launch.app", "APP", "메모"), false);
		assertEquals("com.example.memo", exact.getAppIntent().getComponent().getPackageName());

		// "카메" matches "카메라" and "카메라 프로" but neither memo label. The run succeeds with no single
		// intent and an n-best list of 2 candidates.
		ActionResult close = ActionRunner.run(app, command("launch.app", "APP", "카메"), false);
		assertTrue(close.isSuccess());
		assertNull(close.getAppIntent());
		assertEquals(2, close.getNbestList().size());

		// An APP_CAT entity resolves to the system settings action instead of an installed app.
		ActionResult category = ActionRunner.run(app, command("launch.app", "APP_CAT", "설정"), false);
		assertEquals(Settings.ACTION_SETTINGS, category.getAppIntent().getAction());

		// An unmatched name gives an unsuccessful result, while a command with no entities makes
		// run return null.
		assertFalse(ActionRunner.run(app, command("launch.app", "APP", "없는앱"), false).isSuccess());
		assertNull(ActionRunner.run(app, command("launch.app"), false));
	}

	@Test
	public void alarmAndTimerTimesComeFromTheSpokenNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		// The PM marker shifts hour 7 to 7 + 12 = 19, and the half-hour word gives 30 minutes, so
		// the alarm is set for 19:30.
		AlarmData evening = AlarmHelper.parseResultNLU(app,
				command("set.alarm", "TI_DURATION.PM", "오후", "TI_HOUR", "7시", "TI_MIN", "반"));
		assertEquals(AlarmClock.ACTION_SET_ALARM, evening.getAppIntent().getAction());
		assertEquals(19, evening.getAppIntent().getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(30, evening.getAppIntent().getIntExtra(AlarmClock.EXTRA_MINUTES, -1));

		// A minute without an hour is an error that carries no message.
		AlarmData noHour = AlarmHelper.parseResultNLU(app, command("set.alarm", "TI_MIN", "10분"));
		assertTrue(noHour.isError());
		assertNull(noHour.getMsg());

		TimerData timer = TimerHelper.parseResultNLU(app, command("set.timer", "TI_MIN", "3분", "TI_SEC", "20초"));
		// 3 minutes and 20 seconds is 3 × 60 + 20 = 200 seconds in EXTRA_LENGTH, and a timer with
		// no entities is an error.
		assertEquals(200, timer.getAppIntent().getIntExtra(AlarmClock.EXTRA_LENGTH, -1));
		assertTrue(TimerHelper.parseResultNLU(app, command("set.timer")).isError());
	}

	@Test
	public void worldClockAndHolidaysComeFromTheBundledDatabases() {
		Application app = RuntimeEnvironment.getApplication();
		// All three databases are copied before any lookup, because the city and holiday queries
		// read them.
		DBManager.getInstance().moveDBfileFromRaw(app);
		DBManagerHolidayName.getInstance().moveDBfileFromRaw(app);
		DBManagerHolidayDate.getInstance().moveDBfileFromRaw(app);

		DateTimeData newYork = DateHelper.parseResultNLU(app, command("ask.clock", "LCP_CITY", "뉴욕"));
		assertFalse(newYork.isError());
		assertEquals("뉴욕", newYork.place);
		// Only raw offsets are compared, so daylight saving time at the moment of the run does not
		// change the result.
		assertEquals(TimeZone.getTimeZone("GMT-05:00").getRawOffset(), newYork.calendar.getTimeZone().getRawOffset());
		assertTrue(DateHelper.parseResultNLU(app, command("ask.clock", "LCP_CITY", "아틀란티스")).isError());

		// A one-element array lets the anonymous listener store its result. The assertions right
		// after the call expect the listener to have run before parseResultNLU returns.
		final HolidayData[] found = new HolidayData[1];
		HolidayHelper.parseResultNLU(app, command("ask.event.date", "DT_HOLIDAY", "광복절"), new HolidayHelper.Listener() {
			@Override
			public void onReceive(HolidayData holidayData) {
				found[0] = holidayData;
			}
		});
		assertFalse(found[0].isError());
		// Only the month and day are checked, so the test holds for whatever year the data gives.
		assertTrue(found[0].date.endsWith("-08-15"));

		HolidayHelper.parseResultNLU(app, command("ask.event.date", "DT_HOLIDAY", "없는날"), new HolidayHelper.Listener() {
			@Override
			public void onReceive(HolidayData holidayData) {
				found[0] = holidayData;
			}
		});
		assertTrue(found[0].isError());
		// For an unknown holiday, the error message begins with the name that was asked for.
		assertTrue(found[0].sErrorMsg.startsWith("없는날"));
	}
}
