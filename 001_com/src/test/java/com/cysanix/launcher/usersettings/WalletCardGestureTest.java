/*
 * Walks one scenario across four screens, passing each screen's result to the next by hand,
 * because Robolectric only records started activities and never runs them. The screens are the
 * motion settings' action dialog, the helper that signs in through the wallet app, the card
 * chooser, and the launcher's workspace. Before each test, setup starts a local card server,
 * publishes its address through a system property, and registers the wallet package as installed.
 * Teardown undoes both.
 */
package com.cysanix.launcher.usersettings;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.syrup.SyrupHelperActivity;
import com.skplanet.pmss.secure.intent.SecureIntentMaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.syrup.SyrupServer;

/**
 * The wallet card gesture: the gesture settings bind "swipe up" to a membership card (the wallet app,
 * played by the test, signs the member in; the card server replacement lists the member's cards;
 * the chooser picks one), and a swipe up on home then asks the wallet app to open that card.
 */
@RunWith(RobolectricTestRunner.class)
// the card gesture is offered in Korea, with the wallet app installed
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
public class WalletCardGestureTest {
	private Application app;
	private SyrupServer server;

	/**
	 * Runs before each test, so every test gets its own server. The system property is the only
	 * route by which the address reaches the code that fetches cards.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new SyrupServer();
		System.setProperty("syrup.server.url", server.url());
		// A package with only a name set is enough for the shadow package manager to report the
		// wallet app as installed.
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.skt.skaf.OA00026910";
		shadowOf(app.getPackageManager()).installPackage(wallet);
	}

	@After
	public void tearDown() {
		// Clears the property before stopping the server so that no later test reads the address
		// of a server that is gone.
		System.clearProperty("syrup.server.url");
		server.stop();
	}

	@Test
	public void swipeUpOpensTheChosenWalletCard() throws Exception {
		// Seeds one card for the member id that the wallet reply below will report. Its second
		// argument, 31, is the value that later appears as CARD_ID in the launcher's URI.
		server.addCard("member-1", "31", "3", "Coffee club", "http://127.0.0.1/coffee.png");
		PreferenceFragment motion = openSettings(MotionPreferenceFragment.class);
		Activity settings = motion.getActivity();
		Preference swipeUp = motion.findPreference("swipe_up");
		// Calls the click listener directly instead of clicking a view, so no laid-out preference
		// list is needed. The idle below lets the dialog fragment attach.
		swipeUp.getOnPreferenceClickListener().onPreferenceClick(swipeUp);
		shadowOf(Looper.getMainLooper()).idle();
		ListView actions = (ListView) ((DialogFragment) settings.getFragmentManager()
				.findFragmentByTag("PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog")).getDialog().findViewById(R.id.dialog_list);
		// Searches the rows by value rather than trusting a position, since positions depend on
		// which actions are offered. If no row matches, card stays -1 and the click below cannot
		// reach the card row.
		int card = -1;
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (String.valueOf(Gestures.GestureActions.GESTURE_SYRUP_CARD_EXECUTION).equals(((SettingItem) actions.getAdapter().getItem(i)).value)) {
				card = i;
			}
		}
		actions.performItemClick(actions.getAdapter().getView(card, null, actions), card, card);

		// the helper signs the member in through the wallet app, then fetches the member's cards
		Intent helperIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Builds the helper from the recorded intent so that the settings screen can later receive
		// its result.
		Activity helper = Robolectric.buildActivity(SyrupHelperActivity.class, helperIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) helper.getFragmentManager().findFragmentByTag(
				SyrupHelperActivity.DIALOG_FRAGMENT_TAG_SyrupHelperActivity_SyrupAuthenticationConfirmDialogFragment))
				.getDialog().findViewById(R.id.btn_preference_ok_text).performClick();
		Intent toWallet = shadowOf(helper).getNextStartedActivityForResult().intent;
		assertEquals("owplus20", toWallet.getScheme());
		// Replies as the wallet app would: a secure-wrapped result with resultcode 0 and the
		// seeded member id, so the card fetch finds the seeded card.
		shadowOf(helper).receiveResult(toWallet, Activity.RESULT_OK,
				SecureIntentMaker.getSecureIntent(new Intent().putExtra("resultcode", 0).putExtra("owpmemberid", "member-1")));
		// The fetch takes real time against the local server, so the loop alternates 20 ms sleeps
		// with looper idles. It stops after 150 rounds, about three seconds, or as soon as the
		// helper finishes.
		for (int i = 0; i < 150 && !helper.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(helper.isFinishing());
		// Hands the helper's result code and intent to the settings screen, which then starts the
		// chooser.
		shadowOf(settings).receiveResult(helperIntent, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());

		Intent chooseIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity choose = Robolectric.buildActivity(SyrupChooseActivity.class, chooseIntent).setup().get();
		ListView cards = (ListView) choose.findViewById(R.id.list);
		// Exactly one row shows that the chooser lists the seeded card and nothing else.
		assertEquals(1, cards.getAdapter().getCount());
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		shadowOf(settings).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		String key = Gestures.getGesturePreferenceKeyByType(Gestures.GestureIds.GESTURE_SWIPE_UP);
		// A default of -1 makes a missing key fail the check instead of matching by accident.
		assertEquals(Gestures.GestureActions.GESTURE_SYRUP_CARD_EXECUTION, Settings2.getSettingPreferences(app).getInt(key, -1));

		StartApp.installDeviceApps(app);
		Launcher launcher = startLauncher();
		View workspace = launcher.getWorkspace();
		long t = SystemClock.uptimeMillis();
		// The qualifier gives a 1080 by 1920 pixel screen (360dp and 640dp at 3x), so x 540 is the
		// horizontal middle. The finger goes down at y 1500.
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
		// Eighteen moves of 50 px each, 16 ms apart, from y 1450 up to y 600. The whole swipe is a
		// 900 px upward gesture.
		for (int y = 1450; y >= 600; y -= 50) {
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 540, y, 0));
		}
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 540, 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent wallet = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(wallet);
		// The data URI must carry the seeded card's id, which shows that the chosen card reached
		// the gesture's action.
		assertEquals("tsw://MW_PUSH?CMD=475&CARD_ID=31", wallet.getDataString());
	}
}
