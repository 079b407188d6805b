/*
 * Sends one event through AirLog to a local log server and checks what arrives. The test starts
 * the server, initialises the library with the builder, points the agent at the server's URL, and
 * logs the event with a callback. It then turns the main looper for up to 10 seconds until the
 * callback runs. The server's first recorded event must carry the event id, its parameters and an
 * access key header.
 */
package com.lanritro.hs.airlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanritro.hs.airlog.agent.AirLogAgent;
import com.lanritro.hs.airlog.crypto.TripleDesCipher;
import com.lanritro.hs.airlog.server.AirLogServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirLogTest {

	private final AirLogServer server = new AirLogServer();

	@After
	public void stopServer() {
		server.stop();
	}

	/** The smart page's daily-active event: it reaches the log server with its parameters and key. */
	@Test
	public void eventReachesTheLogServer() throws Exception {
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new AirLog.Builder(app, "LAUNCHERPLANET").withLogEnabled(true).build();
		AirLogAgent.setServerUrl(server.getUrl());

		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", "u-1");
		// result[0] marks that the callback ran and result[1] keeps its success flag; it is an
		// array because the anonymous callback can only capture effectively final locals.
		final boolean[] result = new boolean[2];
		AirLog.logEvent("smartpage_access", params, new AirLog.ResultCallback2() {
			@Override
			public void onResult(boolean success) {
				result[0] = true;
				result[1] = success;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (!result[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}

		assertTrue(result[1]);
		AirLogServer.Event event = server.getEvents().get(0);
		assertEquals("smartpage_access", event.id);
		assertEquals("u-1", event.params.getString("uuid"));
		// The accesskey header arrives encrypted, and TripleDesCipher must decrypt it back to the
		// agent's own key.
		assertEquals(AirLogAgent.getAccessKey(), TripleDesCipher.getInstance().decrypt(event.headers.get("accesskey")));
	}
}
