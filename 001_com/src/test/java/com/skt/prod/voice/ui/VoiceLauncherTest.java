/*
 * Drives VoiceLauncher from its broadcasts against a local AuthServer started for each test. Its
 * address is published through the "voice.server.url" system property. launch() sends a broadcast,
 * lets the receiver run and builds the recorded activity start into a live VoiceLauncher. The
 * launcher's work completes over several looper turns and real time, so the tests poll with
 * runFor. Each poll advances the looper clock in 50 ms steps and sleeps briefly so that server
 * threads can answer in between. tearDown releases the app singleton, stops the server and clears
 * the property, so no state carries into the next test.
 */
package com.skt.prod.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.skt.prod.voice.server.AuthServer;
import com.skt.prod.voice.ui.action.VoiceTestData;
import com.skt.prod.voice.ui.service.ViewerService;
import com.skt.prod.voice.ui.session.TokenStore;
import com.skt.prod.voice.ui.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The broadcasts of the voice assistant reach SmartVoiceReceiver, which starts VoiceLauncher:
 * a start asks the auth server, shows the terms to a new user and starts the overlay with the
 * token; the agreement check answers from the stored token; data removal makes the server forget
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class VoiceLauncherTest {
	/**
	 * A fresh server for each test. The tests also query it directly for the tokens it issued and
	 * the devices it knows.
	 */
	private AuthServer auth;
	private Application app;

	@Before
	public void setUp() throws Exception {
		auth = new AuthServer();
		// Set in setUp so that the address exists before any launcher is created.
		System.setProperty("voice.server.url", auth.url());
		app = RuntimeEnvironment.getApplication();
		// From here on, checkSelfPermission reports these four permissions as granted in every
		// test.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
		// Makes Settings.canDrawOverlays return true for the app.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@After
	public void tearDown() {
		// Releases the singleton first, then stops the server and removes its address, so the next
		// setUp starts from nothing.
		VoiceLauncherApp.release();
		auth.stop();
		System.clearProperty("voice.server.url");
	}

	/**
	 * Same pattern as a receiver test: broadcast, idle, take the recorded start and assert it
	 * targets VoiceLauncher, then run it through create, start and resume with setup(). callType
	 * may be null, as in the data-removal test.
	 */
	private Activity launch(String action, String callType) {
		Intent broadcast = new Intent(action).putExtra("SmartVoiceCallType", callType);
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VoiceLauncher.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(VoiceLauncher.class, started).setup().get();
	}

	/**
	 * Runs ms / 50 rounds, so 500 gives 10 rounds: 500 ms of looper time and about 100 ms of real
	 * sleep. A value under 50 does nothing.
	 */
	private static void runFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/**
	 * Scans every broadcast the application recorded, including those the test sent itself, and
	 * stops at the first whose action matches.
	 */
	private boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) return true;
		}
		return false;
	}

	@Test
	public void startShowsTheTermsToANewUserThenStartsTheOverlayWithTheToken() throws Exception {
		Activity launcher = launch("android.action.AICLOUD_START", "type1");
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.IntentForResult terms = null;
		// Polls for up to 100 rounds until a start-for-result with request code 100 shows up.
		// Other starts are read and overwritten, so terms holds the latest one seen.
		for (int i = 0; i < 100 && (terms == null || terms.requestCode != 100); i++) {
			runFor(50);
			ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
			if (next != null) terms = next;
		}
		assertNotNull(terms);
		assertEquals(AgreementActivity.class.getName(), terms.intent.getComponent().getClassName());
		assertEquals(100, terms.requestCode);

		// Delivers RESULT_OK to the launcher as if the terms screen had been accepted.
		shadow.receiveResult(terms.intent, Activity.RESULT_OK, null);
		Intent service = null;
		for (int i = 0; i < 100 && service == null; i++) {
			runFor(50);
			service = shadowOf(app).getNextStartedService();
		}
		assertNotNull(service);
		assertEquals(ViewerService.class.getName(), service.getComponent().getClassName());
		// The token is looked up on the server by the device UUID, so matching the extra shows
		// that the launcher forwarded the server-issued token.
		String token = auth.token(DeviceUtil.GetDevicesUUID(app));
		assertNotNull(token);
		assertEquals(token, service.getStringExtra("auth_token"));
		assertTrue(service.getBooleanExtra("open_agreement", false));
	}

	@Test
	public void serverLostAfterTheTermsShowsAnErrorAndCancels() throws Exception {
		Activity launcher = launch("android.action.AICLOUD_START", "type1");
		ShadowActivity.IntentForResult terms = null;
		for (int i = 0; i < 100 && (terms == null || terms.requestCode != 100); i++) {
			runFor(50);
			ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
			if (next != null) terms = next;
		}
		// With the server stopped before the result arrives, the launcher's next request to it
		// cannot succeed.
		auth.stop();
		shadowOf(launcher).receiveResult(terms.intent, Activity.RESULT_OK, null);
		AlertDialog error = null;
		for (int i = 0; i < 100 && error == null; i++) {
			runFor(50);
			error = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(error);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(500);
		// After the error dialog is confirmed, the launcher finishes with RESULT_CANCELED.
		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
	}

	@Test
	public void agreementCheckAnswersFromTheStoredToken() throws Exception {
		Activity launcher = launch("android.action.AICLOUD_CHECK_AGREEMENT", "type1");
		runFor(500);
		assertTrue(broadcastSent("android.action.AICLOUD_AGREEMENT_NOT_ACCEPTED"));
		assertTrue(launcher.isFinishing());
		// With no stored token, the check answers "not accepted" and no device gets registered on
		// the server.
		assertFalse(auth.hasDevices());

		// The second launch sees this token in the store and reports the agreement as accepted.
		TokenStore.getInstance().setAuthToken("stored-token");
		launch("android.action.AICLOUD_CHECK_AGREEMENT", "type1");
		runFor(500);
		assertTrue(broadcastSent("android.action.AICLOUD_AGREEMENT_ACCEPTED"));
	}

	@Test
	public void dataRemovalMakesTheServerForgetTheDevice() throws Exception {
		// Initializes the app singleton that tearDown releases, before the device UUID is read.
		VoiceLauncherApp.initApplication(app);
		String deviceId = DeviceUtil.GetDevicesUUID(app);
		// the device agreed earlier: the server knows it and the token is stored
		TokenStore.getInstance().setAuthToken(VoiceTestData.agree(auth, deviceId));

		launch("android.action.AICLOUD_REMOVE_PRIVATE_INFO", null);
		// Polls for up to 100 rounds of 50 ms until the success broadcast appears, then checks
		// that the server and the store both lost the token.
		for (int i = 0; i < 100 && !broadcastSent("android.action.AICLOUD_REMOVE_PRIVATE_INFO_SUCCESS"); i++) runFor(50);
		assertTrue(broadcastSent("android.action.AICLOUD_REMOVE_PRIVATE_INFO_SUCCESS"));
		assertNull(auth.token(deviceId));
		assertFalse(TokenStore.getInstance().hasValidToken());
	}
}
