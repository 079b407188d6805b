package com.cysanix.launcher.cardui;

import android.app.Application;
import android.content.Intent;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.cardui.controller.SmartPageController;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.SmartPageDataUpdateService;
import com.lanritro.smartpage.SmartPageTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart page's data refreshed in the background when home stops. */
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

		smartPage.updateSPDFData();
		Intent started = shadowOf(launcher).getNextStartedService();
		assertEquals(SmartPageDataUpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(SmartPageDataUpdateService.class, started).create().handleIntent();

		SmartPageTestRule.waitForRequest(rule.server, "GET /spapi/contents/getContentsLayout");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AgreementManager.isLastUpdateTimePassed(app);
			}
		});
	}
}
