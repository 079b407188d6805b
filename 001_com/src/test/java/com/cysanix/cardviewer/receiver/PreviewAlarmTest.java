/*
 * Checks the alarm side of preview cards and roll-ups through the shadow AlarmManager. A boot
 * broadcast must schedule a daily alarm for each check, and firing one alarm must clear only its
 * own server-check flag in the saved preview info. CardAlarmManager must keep a single alarm per
 * type and disable the boot receiver on cancel. PreviewManager must keep the state of each preview
 * type apart. setUp clears both managers so no alarm or saved state carries over between tests.
 */
package com.cysanix.cardviewer.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cysanix.cardviewer.fragment.support.CardAlarmManager;
import com.cysanix.cardviewer.fragment.support.PreviewManager;
import com.cysanix.cardviewer.fragment.support.PreviewManager.PreviewType;
import com.cysanix.cardviewer.model.preview.RollupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewAlarmTest {
	private Context mContext;

	@Before
	public void setUp() {
		CardAlarmManager.clear();
		PreviewManager.clear();
		mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Finds the scheduled alarm whose PendingIntent targets the given receiver class by comparing
	 * the class name of the saved intent's component; returns null when none matches.
	 */
	private ScheduledAlarm alarmOf(List<ScheduledAlarm> alarms, Class<?> receiver) {
		for (ScheduledAlarm alarm : alarms) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void bootSetsDailyAlarmsThatAskTheServerAgain() throws Exception {
		PreviewManager previews = PreviewManager.getInstance();
		// Both checked flags start true, so each alarm's effect shows up as exactly one flag
		// turning false.
		previews.setCheckSeverForPreviewCard(mContext, true);
		previews.setCheckServerForRollup(mContext, true);

		// setPackage limits the broadcast to this app; idling the main looper runs the boot
		// receiver before the alarms are read.
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mContext.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm preview = alarmOf(alarms.getScheduledAlarms(), PreviewCardAlarmReceiver.class);
		// 86400000 ms is 24 × 60 × 60 × 1000, one day.
		assertEquals(86400000L, preview.interval);

		// The preview alarm clears only the preview-card check; the roll-up one clears its own.
		preview.operation.send();
		// Idling runs the receiver that the sent PendingIntent triggered; without it, the flags
		// would be read before the receiver changes them.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(previews.loadPreviewInfo(mContext).isCheckedServerForPreviewCard());
		assertTrue(previews.loadPreviewInfo(mContext).isCheckedServerForRollup());
		alarmOf(alarms.getScheduledAlarms(), RollUpAlarmReceiver.class).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(previews.loadPreviewInfo(mContext).isCheckedServerForRollup());
	}

	@Test
	public void alarmIsSetOnceAndCancelDisablesTheBootReceiver() {
		CardAlarmManager manager = CardAlarmManager.getInstance();
		// The second call for the same type, with 5000, must not replace the first: one alarm
		// remains, with the 1000 interval.
		manager.setAlarm(mContext, CardAlarmManager.AlarmType.ROLL_UP, 1000L);
		manager.setAlarm(mContext, CardAlarmManager.AlarmType.ROLL_UP, 5000L);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1000L, alarms.getScheduledAlarms().get(0).interval);

		// Cancelling must remove the alarm, make isPreviousAlarmExist false for the type, and
		// disable CardViewerBootReceiver.
		manager.cancelAlarm(mContext, CardAlarmManager.AlarmType.ROLL_UP);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(manager.isPreviousAlarmExist(mContext, CardAlarmManager.AlarmType.ROLL_UP));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mContext.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(mContext, CardViewerBootReceiver.class)));
	}

	@Test
	public void savedPreviewStateKeepsEachTypeApart() {
		PreviewManager previews = PreviewManager.getInstance();
		// Nothing has been saved yet, so the first preview-card slot is null.
		assertNull(previews.getPreviewCardList(mContext)[0]);
		// Press-close set on the roll-up type must leave the head preview card's flag false.
		previews.setPressClose(mContext, PreviewType.ROLL_UP, true);
		assertTrue(previews.getRollupInfo(mContext).isPressClose());
		assertFalse(previews.getPreviewCardInfo(mContext, PreviewType.HEAD).isPressClose());
		try {
			// Saving a RollupInfo under the HEAD type throws ClassCastException, and the check
			// after the catch shows that no HEAD file was written.
			previews.savePreviewInfo(mContext, PreviewType.HEAD, new RollupInfo());
			fail("a roll-up is no preview card");
		} catch (ClassCastException expected) {
		}
		assertFalse(previews.isExistFile(mContext, PreviewType.HEAD));
	}
}
