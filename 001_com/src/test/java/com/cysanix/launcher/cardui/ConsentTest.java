package com.cysanix.launcher.cardui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.cardui.controller.SmartPageController;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.viewer.LauncherBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent to the smart page's data use, and the permission page shown before a permission request. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private static void waitDone(final boolean[] done) throws Exception {
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// home's views wait for a frame, and until it runs the answer's message waits behind them
				SmartPageTestRule.advance(Duration.ofMillis(50));
				return done[0];
			}
		});
	}

	@Test
	public void agreeingFromTheSmartPageIsStoredAndWithdrawn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// the smart page's launcher side answers the bridge its views (the terms popup) call
		new com.cysanix.launcher.cardui.smartpage.SmartPageController(launcher,
				(SmartPageController) CardUiSettings.getSmartPageController(launcher));
		assertTrue(AgreementManager.isConditionToShowAgeementUI(app));

		final boolean[] agreed = new boolean[1];
		LauncherBridge.getInstance().requestDoAgreement(new SimpleActionListener() {
			@Override
			public void doAction() {
				agreed[0] = true;
			}
		});
		waitDone(agreed);
		assertTrue(AgreementManager.isAgreeUsingPersonalInfo(app));
		assertFalse(AgreementManager.isConditionToShowAgeementUI(app));
		assertTrue(AgreementManager.isConditionToCollectLog(app));

		final boolean[] withdrawn = new boolean[1];
		AgreementManager.requestWithdrawAgreement(app, new SimpleActionListener() {
			@Override
			public void doAction() {
				withdrawn[0] = true;
			}
		});
		waitDone(withdrawn);
		assertFalse(AgreementManager.isAgreeUsingPersonalInfo(app));
		assertTrue(rule.server.agreements.isEmpty());
		// the consent UI may be offered again at once
		assertTrue(AgreementManager.isAgreeUiCheckTimePassed(app));
	}

	@Test
	public void permissionPageFirstThenTheSystemRequest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] contacts = {Manifest.permission.READ_CONTACTS};
		PermissionPageController controller = PermissionPageController.getInstance();

		// the first time, the page telling what the permission is for comes first; agreeing on it
		// asks the system
		assertTrue(controller.showPermissionPage(activity, contacts, true));
		assertTrue(controller.isShowing());
		activity.getWindow().getDecorView().findViewById(R.id.permission_notice_request_button).performClick();
		ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(contacts, first.requestedPermissions);
		controller.onRequestPermissionsResult(activity, 100, contacts, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(controller.isShowing());

		// once it was shown, the system is asked directly
		assertFalse(controller.showPermissionPage(activity, contacts, true));
		assertFalse(controller.isShowing());
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
		assertArrayEquals(contacts, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
