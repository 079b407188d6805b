/*
 * Tests of the VoiceEngine service, driven through Messengers. setUp gets a card server and an
 * agreed token from VoiceTestData. Two tests bind the service with the token and "PRD", send
 * ENGINE_CONNECT with a reply Messenger, and wait for reply codes with waitFor. The first checks
 * that the card server received the token and that a pushed NLU result arrives as a ResultNLU. The
 * second checks the statuses that start and stop produce. The third runs SpeechRecognizer's
 * trigger listening with the wake-word spotter shadowed, checks the return codes, and checks that
 * no thread threw an uncaught exception after destroy.
 */
package com.skt.prod.voice.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.server.CardServer;
import com.skt.prod.voice.ui.action.VoiceTestData;
import com.veldenia.TrulyHandsfreeSDK.PhraseSpot;
import com.weldano.tyche.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine opens the card socket with the token and passes on the commands the server understood. */
@RunWith(RobolectricTestRunner.class)
public class VoiceEngineCardTest {
	/**
	 * The card server the engine connects to, used to read the token it received and to push
	 * results to the engine.
	 */
	private CardServer card;
	private String token;

	@Before
	public void setUp() throws Exception {
		card = VoiceTestData.cardServer();
		// Agreeing for "device-1" gives the token the bind intent carries.
		token = VoiceTestData.agree("device-1");
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 s in total. Each pass idles the main looper so the
	 * client Handler receives pending replies, then scans every reply collected so far. Returns
	 * true as soon as any reply has the wanted what, or false on timeout.
	 */
	public static boolean waitFor(List<Message> messages, int what) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : messages) if (m.what == what) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void connectsWithTheTokenAndDeliversTheUnderstoodCommand() throws Exception {
		final List<Message> replies = new ArrayList<Message>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Android recycles a message after handleMessage returns, so a copy is kept
				// instead of msg itself.
				Message copy = new Message();
				copy.copyFrom(msg);
				replies.add(copy);
			}
		});
		Intent bind = new Intent().putExtra("auth_token", token).putExtra("server_name", "PRD");
		// create() runs onCreate, and onBind is called directly to get the binder behind the
		// engine's Messenger.
		IBinder binder = Robolectric.buildService(VoiceEngine.class, bind).create().get().onBind(bind);
		Messenger engine = new Messenger(binder);

		Message connect = Message.obtain(null, VoiceEngine.ENGINE_CONNECT);
		// replyTo is the Messenger the engine answers to.
		connect.replyTo = client;
		engine.send(connect);
		assertTrue(waitFor(replies, VoiceEngine.CONNECT_SUCCESS));
		// The card server saw the same token that the bind intent carried.
		assertEquals(token, card.lastToken());

		// Pushes a result with its utterance, action, type and one entity.
		card.push(VoiceTestData.nluContent("메모 열어 줘", "launch.app", "APP", "메모"));
		assertTrue(waitFor(replies, VoiceEngine.RESULT_SUCCESS));
		ResultNLU result = null;
		// If several results arrived, the last one is kept.
		for (Message m : replies) if (m.what == VoiceEngine.RESULT_SUCCESS) result = (ResultNLU) m.obj;
		assertTrue(result.parserResultNLU());
		assertEquals("launch.app", result.getAction());
		assertEquals("메모", result.getEntityList().get(0).text);
	}

	@Test
	public void startGetsTheRecognizerReadyToListen() throws Exception {
		final List<Message> replies = new ArrayList<Message>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A STATUS_CHECK reply carries the real status in arg1. Moving it into what lets
				// waitFor match on the status itself.
				if (msg.what == VoiceEngine.STATUS_CHECK) msg.what = msg.arg1;
				Message copy = new Message();
				copy.copyFrom(msg);
				replies.add(copy);
			}
		});
		Intent bind = new Intent().putExtra("auth_token", token).putExtra("server_name", "PRD");
		Messenger engine = new Messenger(Robolectric.buildService(VoiceEngine.class, bind).create().get().onBind(bind));
		Message connect = Message.obtain(null, VoiceEngine.ENGINE_CONNECT);
		connect.replyTo = client;
		engine.send(connect);
		assertTrue(waitFor(replies, VoiceEngine.CONNECT_SUCCESS));

		engine.send(Message.obtain(null, VoiceEngine.ENGINE_START));
		assertTrue(waitFor(replies, VoiceEngine.STATUS_SPEECH_READY));
		engine.send(Message.obtain(null, VoiceEngine.ENGINE_STOP));
		// After stop, the engine reports the listen as cancelled.
		assertTrue(waitFor(replies, VoiceEngine.STATUS_SPEECH_CANCEL));
	}

	/** The wake-word spotter without its native library: it never hears the word. */
	@Implements(PhraseSpot.class)
	public static class QuietPhraseSpot {
		/**
		 * Replaces PhraseSpot's static initializer with an empty one, so loading the class runs
		 * none of its own setup.
		 */
		@Implementation
		protected static void __staticInitializer__() {
		}
	}

	@Test
	@Config(instrumentedPackages = "com.veldenia.TrulyHandsfreeSDK", shadows = QuietPhraseSpot.class)
	public void aWakeWordWaitKeepsItsMicrophoneAndEndsCleanlyOnDestroy() throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The previous handler is restored in the finally block, so later tests keep their
		// default.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that escape any thread, which would otherwise go unseen by this
		// test.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(RuntimeEnvironment.getApplication(), "GENERAL", null);
			recognizer.loadTriggerEngine(0);
			assertEquals(1, recognizer.startListeningWithTrigger());
			// startListening during the trigger wait returns -722 instead of 1.
			assertEquals(-722, recognizer.startListening());
			assertEquals(1, recognizer.destroy());
			// Gives background threads 500 ms to finish and report any uncaught exception before
			// the check.
			Thread.sleep(500);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
