/*
 * Checks that the framework's background task registers a repeating alarm at the configured
 * interval. It also checks that the alarm's broadcast makes the framework request both the
 * messages and the contents layout from the local server, and that stopping the task unregisters
 * the alarm.
 */
package com.lanritro.smartpage.dataframework;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.finals.Define;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	@Test
	public void repeatingAlarmBroadcastRefreshesMessagesAndContents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SPDataFramework framework = SPDataFramework.getInstance(app);
		framework.initBackgroundTask(null);

		assertTrue(framework.isAlarmRegistered());
		// Robolectric's alarm manager shadow records the scheduled alarm, and its repeat interval
		// in milliseconds must equal the configured constant.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(Define.Data.BACKGROUND_TASK_INTERVAL, alarm.getIntervalMs());

		// the alarm's broadcast reaches the registered receiver, which fetches what is due
		app.sendBroadcast(new Intent(Define.IntentActionScheme.ACTION_DF_BACKGROUND_TASK));
		// Each wait only checks that the request is present, so the order in which the two fetches
		// go out is not checked.
		SmartPageTestRule.waitForRequest(rule.server, "GET /spapi/message/getMessages");
		SmartPageTestRule.waitForRequest(rule.server, "GET /spapi/contents/getContentsLayout");

		framework.stopBackgroundTask();
		// After stopping, the framework must no longer report the alarm as registered.
		assertTrue(!framework.isAlarmRegistered());
	}
}
