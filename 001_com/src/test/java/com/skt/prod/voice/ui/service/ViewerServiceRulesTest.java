/*
 * Drives ViewerService without a bound engine. setUp starts a local WeatherServer and a log
 * server, points the app at them, builds the service, calls startViewer and sends message 1000
 * through an inner handler to reach the listening screen. say() wraps NLU content in a command-21
 * JSON, parses it with Gson into ResultNLU and hands it to the same handler as message 1005.
 * Outcomes are read as text: screen() joins the text of every TextView in every window, and
 * waitForScreen polls it. Calls are checked through recorded activity starts, and volume through
 * AudioManager.
 */
package com.skt.prod.voice.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.QueryOnlyProvider;
import com.google.gson.Gson;
import com.lanritro.hs.airlog.server.AirLogServer;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanritro.hs.airlogsv.sdk.AirLog;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.server.WeatherServer;
import com.skt.prod.voice.ui.VoiceLauncherApp;
import com.skt.prod.voice.ui.action.VoiceTestData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** How the overlay service answers understood commands: weather with its retry, calls, device control. */
@RunWith(RobolectricTestRunner.class)
public class ViewerServiceRulesTest {
	/**
	 * Created with each test instance, started in setUp and stopped in tearDown.
	 */
	private final AirLogServer log = new AirLogServer();
	private WeatherServer weather;
	private Application app;
	/**
	 * Built with service.new, so each message reaches this one service instance directly.
	 */
	private ViewerService.IncomingHandler engineReplies;

	@Before
	public void setUp() throws Exception {
		// animations left running by an earlier test would hold up the animation loop
		ValueAnimator.clearAllAnimations();
		weather = new WeatherServer();
		System.setProperty("voice.weather.url", weather.url());
		app = RuntimeEnvironment.getApplication();
		VoiceLauncherApp.initApplication(app);
		log.start();
		AirLog.setServerUrl(log.getUrl());
		// The service is only created. startViewer is then called directly instead of going
		// through a start command.
		ViewerService service = Robolectric.buildService(ViewerService.class).create().get();
		service.startViewer();
		engineReplies = service.new IncomingHandler();
		// Lets the work posted by startViewer run before the connected message arrives.
		run(100);
		engineReplies.handleMessage(Message.obtain(null, 1000)); // connected: the listening screen
		run(1000);
	}

	@After
	public void tearDown() {
		VoiceLauncherApp.release();
		weather.stop();
		log.stop();
		System.clearProperty("voice.weather.url");
	}

	/**
	 * Same stepping as elsewhere, with ms / 50 rounds of 50 ms each but a 5 ms real sleep.
	 */
	private static void run(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** A command as the engine hands it over. */
	private void say(String text, String action, String... typeText) throws Exception {
		// Content-Size 1 matches the single n-best entry that nluContent builds.
		String json = "{\"Command\":21,\"Content-Size\":1,\"Content\":" + VoiceTestData.nluContent(text, action, typeText) + "}";
		ResultNLU result = new Gson().fromJson(json, ResultNLU.class);
		// Along with the parsed fields, the result carries the full JSON as its original data.
		result.setOriginalData(new JSONObject(json));
		Message msg = Message.obtain(null, 1005);
		msg.obj = result;
		engineReplies.handleMessage(msg);
	}

	/**
	 * Each TextView's text ends with a newline, so a search without a newline matches within a
	 * single view's text.
	 */
	private String screen() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		StringBuilder sb = new StringBuilder();
		for (View view : wm.getViews()) collect(view, sb);
		return sb.toString();
	}

	/**
	 * Walks depth first and appends a view's own text before its children's.
	 */
	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	/**
	 * Up to 60 rounds of 100 ms, which is 6 s of looper time, and false if the text never appears.
	 */
	private boolean waitForScreen(String text) throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			run(100);
			if (screen().contains(text)) return true;
		}
		return false;
	}

	@Test
	public void weatherOfAnUnknownPlaceAsksAgainAndTheAnswerCompletesTheQuestion() throws Exception {
		say("부산 날씨 어때", "ask.weather", "LCP_CITY", "부산");
		// The degree values come from the local WeatherServer's answers.
		assertTrue(waitForScreen("16°"));
		assertTrue(screen().contains("부산"));

		say("아틀란티스 날씨", "ask.weather", "LCP_CITY", "아틀란티스");
		assertTrue(waitForScreen("어느 지역의 날씨가 궁금하세요?"));

		// the answer to the retry gives the place; it completes the first question
		say("제주", "ask.weather", "LCP_CITY", "제주");
		assertTrue(waitForScreen("18°"));
		assertTrue(screen().contains("제주"));
	}

	/** A phone book: display names and numbers, filtered by "DISPLAY_NAME LIKE %name%". */
	public static class PhoneBook extends QueryOnlyProvider {
		/**
		 * Pairs of name and number. The query "김철" matches the second and third entries, and "엄마"
		 * matches only the first.
		 */
		static final String[][] PEOPLE = {{"엄마", "010-1111-2222"}, {"김철수", "010-3333-4444"}, {"김철민", "010-5555-6666"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only the first argument is used, stripped of '%', and the selection string is
			// ignored. With null args, part is "" and every person matches.
			String part = args == null ? "" : args[0].replace("%", "");
			for (String[] person : PEOPLE) {
				if (!person[0].contains(part)) continue;
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The NUMBER column gets the phone number, and every other requested column
					// gets the name.
					row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? person[1] : person[0];
				}
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Test
	public void callToOneContactCountsDownThenDialsAndSeveralAreOffered() throws Exception {
		// Registered under the contacts authority, so the service's contact queries reach
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		say("김철 전화해 줘", "connect.call", "PS_NAME", "김철");
		assertTrue(waitForScreen("김철민 010-5555-6666"));
		assertTrue(screen().contains("김철수 010-3333-4444"));

		say("엄마한테 전화해 줘", "connect.call", "PS_NAME", "엄마");
		assertTrue(waitForScreen("엄마"));
		// A single match does not dial at once. An ACTION_CALL to the number appears only after
		// the 4000 ms run.
		assertNull(shadowOf(app).getNextStartedActivity());
		run(4000);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-1111-2222", call.getDataString());
	}

	@Test
	public void volumeCommandSetsTheMediaVolume() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from volume 1 makes the change to the maximum visible.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		say("볼륨 최대로", "set.volume.max");
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The screen dump is the failure message, so a mismatch shows what was displayed.
		assertTrue(screen(), waitForScreen("음량 " + max + "/" + max));
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
