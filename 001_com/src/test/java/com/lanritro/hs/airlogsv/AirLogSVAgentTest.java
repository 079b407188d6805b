/*
 * Sends one event through AirLogSVAgent to the same kind of local log server and checks what the
 * server recorded. There is no result callback here, so the loop turns the main looper for up to
 * 10 seconds until the server holds an event.
 */
package com.lanritro.hs.airlogsv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanritro.hs.airlog.server.AirLogServer;
import com.lanritro.hs.airlogsv.encrypt.SecuUtil;
import com.lanritro.hs.airlogsv.sdk.AirLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirLogSVAgentTest {

	private final AirLogServer server = new AirLogServer();

	@After
	public void stopServer() {
		server.stop();
	}

	/** The voice viewer's "Result" event reaches the log server under the voice service key. */
	@Test
	public void voiceEventReachesTheLogServer() throws Exception {
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new AirLogSVAgent.Builder(app, "SMARTVOICE").withLogEnabled(true).build();
		AirLog.setServerUrl(server.getUrl());

		// The event map takes Object values, unlike the String map of the airlog test; the server
		// exposes them as params.
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("action", "weather");
		AirLogSVAgent.logEvent("Result", eventMap);
		long end = System.currentTimeMillis() + 10000;
		while (server.getEvents().isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}

		AirLogServer.Event event = server.getEvents().get(0);
		assertEquals("Result", event.id);
		assertEquals("weather", event.params.getString("action"));
		// The accesskey header is encrypted with SecuUtil and must decrypt to the SDK's access
		// key.
		assertEquals(AirLog.getAccessKey(), SecuUtil.getInstance().decrypt(event.headers.get("accesskey")));
	}
}
