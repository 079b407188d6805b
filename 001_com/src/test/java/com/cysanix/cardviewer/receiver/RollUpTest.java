/*
 * Runs the roll-up pop-up end to end against a local server. The first test marks the roll-up as
 * checked, adds a pop-up, and fires the roll-up alarm set by a boot broadcast. It then opens the
 * home and checks the pop-up text, and that confirming starts the store page and records
 * press-close. The other tests show that no pop-up appears while the server has none, and that
 * pressing Later closes the pop-up and keeps it closed for the next home. setUp clears the alarm
 * and preview managers so saved state from earlier tests does not decide what the home shows.
 */
package com.cysanix.cardviewer.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.activity.MainActivity;
import com.cysanix.cardviewer.fragment.support.CardAlarmManager;
import com.cysanix.cardviewer.fragment.support.PreviewManager;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The daily roll-up alarm makes the home ask the server again; its pop-up opens the app in the SIM's store. */
@RunWith(RobolectricTestRunner.class)
public class RollUpTest {
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		CardAlarmManager.clear();
		PreviewManager.clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Adds pop-up 3 with English text and two store links, one under each store key; the class's
	 * own summary ties the link the confirm button opens to the SIM's store.
	 */
	private void addPopup() {
		Map<String, String> popup = new HashMap<String, String>();
		popup.put("idx", "3");
		popup.put("url_type", "m");
		popup.put("tstore_url", "http://tstore.example/product/0000123456");
		popup.put("google_url", "market://details?id=com.example.game");
		popup.put("description_en", "A new game");
		popup.put("ok_button_en", "Get it");
		popup.put("cancel_button_en", "Later");
		mServer.addPopup(popup);
	}

	@Test
	public void rollUpAlarmBringsTheServersPopUpToTheHome() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The SIM operator is set before the home opens, so the confirm button picks the link
		// under tstore_url rather than the market one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45005");
		// The roll-up flag starts true so that firing the alarm below has a flag to clear before
		// the home loads.
		PreviewManager.getInstance().setCheckServerForRollup(app, true);
		addPopup();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Of the alarms the boot broadcast scheduled, only the one aimed at RollUpAlarmReceiver is
		// fired.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (RollUpAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarm.operation.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity home = controller.get();
		// The pop-up comes from the server after the home is set up, so the test polls for
		// rollup_contents.
		assertTrue(CfwTestSupport.await(() -> home.findViewById(R.id.rollup_contents) != null));
		assertEquals("A new game", ((TextView) home.findViewById(R.id.rollup_contents)).getText().toString());
		assertEquals("Get it", ((TextView) home.findViewById(R.id.rollup_confirm)).getText().toString());

		home.findViewById(R.id.rollup_confirm).performClick();
		// The product number after the last slash of tstore_url, 0000123456, becomes the
		// PRODUCT_VIEW path of the started URI, followed by /0.
		assertEquals("tstore://PRODUCT_VIEW/0000123456/0", shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(CfwTestSupport.await(() -> home.findViewById(R.id.rollup_contents) == null));
		// Confirming closes the pop-up and records press-close for the roll-up type.
		assertTrue(PreviewManager.getInstance().getRollupInfo(app).isPressClose());
		controller.pause().stop().destroy();
	}

	@Test
	public void noRollUpWhileTheServerHasNone() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// the first home asks the server, the next one goes by what that reply left
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			// Each home waits until the roll-up check is recorded as done. The server holds no
			// pop-up, so rollup_contents never appears.
			assertTrue(CfwTestSupport.await(() -> PreviewManager.getInstance().loadPreviewInfo(app).isCheckedServerForRollup()));
			assertNull(home.get().findViewById(R.id.rollup_contents));
			home.pause().stop().destroy();
		}
	}

	@Test
	public void laterHidesThePopUpForGood() throws Exception {
		addPopup();
		// Two homes are opened in turn: the first shows the pop-up and has Later pressed, and the
		// second starts from what the first left saved.
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			if (i == 0) {
				assertTrue(CfwTestSupport.await(() -> home.get().findViewById(R.id.rollup_cancel) != null));
				home.get().findViewById(R.id.rollup_cancel).performClick();
				assertTrue(CfwTestSupport.await(() -> home.get().findViewById(R.id.rollup_contents) == null));
				// Later starts no activity, unlike the confirm button.
				assertNull(shadowOf(home.get()).getNextStartedActivity());
			} else {
				// the next home goes by the saved reply, and the user closed it
				assertNull(home.get().findViewById(R.id.rollup_contents));
			}
			// Each home is destroyed before the next one is built, so only one MainActivity is
			// alive at a time.
			home.pause().stop().destroy();
		}
	}
}
