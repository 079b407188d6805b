/*
 * Checks that a value sent with an app view stays on GADexService's tracker and is added to the
 * next event hit. The test reads both hits back from the tracker that GoogleAnalytics returns for
 * the same property id.
 */
package com.cysanix.launcher.analytics.dex.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GADexServiceTest {

	/** An app view's value stays on the tracker and goes with the event that follows. */
	@Test
	public void eventCarriesTheAppViewValue() {
		Application app = RuntimeEnvironment.getApplication();
		GADexService service = new GADexService();
		// initialize must run before the sends, since it binds the service to this property id.
		service.initialize(app, "UA-0000-1");
		service.sendTrackerAppView("&cd", "Home");
		service.sendTrackerEvent("launcher", "open", "folder", 3L);

		List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getTracker("UA-0000-1").getHits();
		assertEquals(2, hits.size());
		assertEquals("appview", hits.get(0).get("&t"));
		Map<String, String> event = hits.get(1);
		assertEquals("event", event.get("&t"));
		assertEquals("open", event.get("&ea"));
		// The event's long value, 3L, is read back as the string "3".
		assertEquals("3", event.get("&ev"));
		assertEquals("Home", event.get("&cd"));
	}
}
