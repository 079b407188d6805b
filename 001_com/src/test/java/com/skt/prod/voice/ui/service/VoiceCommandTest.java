package com.skt.prod.voice.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.lanritro.hs.airlog.server.AirLogServer;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanritro.hs.airlogsv.sdk.AirLog;
import com.skt.prod.voice.engine.VoiceEngine;
import com.skt.prod.voice.server.CardServer;
import com.skt.prod.voice.ui.VoiceLauncherApp;

import com.skt.prod.voice.ui.action.VoiceTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A spoken command end to end from the service VoiceLauncher starts: the overlay binds the engine,
 * the engine opens the card socket, and the command the server understood opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
	private final AirLogServer log = new AirLogServer();
	private CardServer card;
	private String token;

	@Before
	public void setUp() throws Exception {
		// animations left running by an earlier test would hold up the animation loop
		ValueAnimator.clearAllAnimations();
		card = VoiceTestData.cardServer();
		token = VoiceTestData.agree("device-9");
	}

	@After
	public void tearDown() {
		VoiceLauncherApp.release();
		log.stop();
	}

	/** Runs the main looper (with its clock) until an activity is started. */
	static Intent waitForActivity(Application app) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) return started;
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void understoodAppCommandOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VoiceTestData.addLauncherApp(app, "com.example.memo", "메모");
		VoiceLauncherApp.initApplication(app);
		log.start();
		AirLog.setServerUrl(log.getUrl());

		// the binder the system would hand over: the engine bound with ViewerService's extras
		Intent bind = new Intent(app, VoiceEngine.class).putExtra("auth_token", token).putExtra("server_name", "PRD");
		IBinder engine = Robolectric.buildService(VoiceEngine.class, bind).create().get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceEngine.class), engine);

		Intent start = new Intent(app, ViewerService.class).putExtra("auth_token", token);
		ViewerService service = Robolectric.buildService(ViewerService.class, start).create().startCommand(0, 1).get();

		// the engine connects with the token and the listening screen comes up
		for (int i = 0; i < 200 && card.lastToken() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(token, card.lastToken());
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}

		card.push(VoiceTestData.nluContent("메모 열어 줘", "launch.app", "APP", "메모"));
		Intent opened = waitForActivity(app);
		assertNotNull(opened);
		assertEquals(new ComponentName("com.example.memo", "com.example.memo.Main"), opened.getComponent());
		assertEquals(true, shadowOf(service).isStoppedBySelf());

		// the command's outcome is logged as a "Result" event
		for (int i = 0; i < 200 && log.getEvents().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals("Result", log.getEvents().get(0).id);
		assertEquals("SUCCESS", log.getEvents().get(0).params.getString("result"));
	}
}
