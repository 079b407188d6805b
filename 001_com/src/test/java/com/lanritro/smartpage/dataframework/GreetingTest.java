/*
 * Checks where the basic-card greeting comes from. loadGreeting asks the message controller for
 * the server texts, runs the looper until they are held, and then reads the greeting through the
 * framework. One test leaves the server only Korean texts, with Korean named as its default, and
 * expects the server's text. The other empties the server's English and Korean lists and expects a
 * text from one of the app's own greeting arrays.
 */
package com.lanritro.smartpage.dataframework;

import android.app.Application;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.data.MessageController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GreetingTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private String loadGreeting() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final MessageController messages = MessageController.getInstance(app);
		messages.reqCommonMsg();
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !messages.isNullMessageCollection();
			}
		});
		return SPDataFramework.getInstance(app).getLocalBasicCardMsg();
	}

	@Test
	public void greetingComesFromTheServerInItsDefaultLocale() throws Exception {
		// the device speaks English; the server has Korean texts only and names Korean its default
		Map<String, List<String>> ko = new LinkedHashMap<String, List<String>>();
		// Fills keys CMNTIM0001 to CMNTIM0005 with the same single text, so whichever key is
		// picked gives the same greeting.
		for (int i = 1; i <= 5; i++) {
			ko.put("CMNTIM000" + i, new ArrayList<String>(Arrays.asList("Hello from the server")));
		}
		// The server starts with its own texts; clearing them leaves Korean as the only locale it
		// has.
		rule.server.messages.clear();
		rule.server.messages.put("ko", ko);
		rule.server.defaultLocale = "ko";

		assertEquals("Hello from the server", loadGreeting());
	}

	@Test
	public void greetingFallsBackToTheLocalTextsOfTheHour() throws Exception {
		// With the English and Korean lists emptied, the server has no greeting to give.
		rule.server.messages.get("en").clear();
		rule.server.messages.get("ko").clear();

		String greeting = loadGreeting();
		List<String> local = new ArrayList<String>();
		// Any text from the five local arrays is accepted, because which array applies depends on
		// the hour the test runs.
		for (int id : new int[]{R.array.basiccard_msg1, R.array.basiccard_msg2, R.array.basiccard_msg3, R.array.basiccard_msg4, R.array.basiccard_msg5}) {
			local.addAll(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id)));
		}
		// The greeting itself is the assertion message, so a failure shows the text that was
		// received.
		assertTrue(greeting, local.contains(greeting));
	}
}
