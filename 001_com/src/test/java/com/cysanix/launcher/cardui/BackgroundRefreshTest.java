package com.cysanix.launcher.cardui;

import android.app.Application;
import android.content.Intent;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.cardui.controller.SmartPageController;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.SmartPageDataUpdateService;
import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.SPDataFramework;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart page's data refreshed in the background: the repeating alarm, and the update service when home stops. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	@Test
	public void updateServiceRefreshesContentsAndRecordsTheTime() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		com.cysanix.launcher.cardui.smartpage.SmartPageController smartPage =
				new com.cysanix.launcher.cardui.smartpage.SmartPageController(launcher,
						(SmartPageController) CardUiSettings.getSmartPageController(launcher));
		assertTrue(AgreementManager.isLastUpdateTimePassed(app));
		// the smart page's start sets the repeating refresh alarm, its end takes it away
		smartPage.onStart();
		assertTrue(SPDataFramework.getInstance(app).isAlarmRegistered());

		// home stopping with the update due runs the update service
		smartPage.updateSPDFData();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !SmartPageDataUpdateService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
		Robolectric.buildIntentService(SmartPageDataUpdateService.class, started).create().handleIntent();

		SmartPageTestRule.waitForRequest(rule.server, "GET /spapi/contents/getContentsLayout");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// home's views wait for a frame, and until it runs the answer's message waits behind them
				SmartPageTestRule.advance(Duration.ofMillis(50));
				return !AgreementManager.isLastUpdateTimePassed(app);
			}
		});
		smartPage.onDestroy();
		assertFalse(SPDataFramework.getInstance(app).isAlarmRegistered());
	}
}
