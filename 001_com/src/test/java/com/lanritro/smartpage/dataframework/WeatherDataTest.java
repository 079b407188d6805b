/*
 * Sets the local server's weather to rain at 17.6 degrees, runs a full refresh and checks the
 * weather detail built from the server's answer. The refresh fetches messages before it looks for
 * the location. So the test first waits for the messages request, then moves the clock a second
 * per pass until the context result arrives, letting the location timeout pass so the fallback
 * coordinates are used.
 */
package com.lanritro.smartpage.dataframework;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.collection.ContextDataCollection;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.model.WeatherDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private ContextDataCollection contextResult;

	@Test
	public void refreshFetchesWeatherFromTheServer() throws Exception {
		rule.server.weather.code = "Rain";
		rule.server.weather.tc = 17.6;
		Context context = RuntimeEnvironment.getApplication();

		SPDataFramework.getInstance(context).refreshAllData(new IContextDataResultListener() {
			@Override
			public void onResult(ContextDataCollection contextDataCollection) {
				contextResult = contextDataCollection;
			}
		}, new IContentsDataResultListener() {
			@Override
			public void onResult(ContentsDataCollection contentsDataCollection, int resultStatus) {
			}
		});
		// messages first, then the location: without a fix the fallback coordinates are used after 8 s
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rule.server.requests.contains("GET /spapi/message/getMessages");
			}
		});
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Moving the clock inside the condition is what lets the 8 s timeout pass, since
				// waitFor on its own only runs tasks that are already due.
				SmartPageTestRule.advance(Duration.ofSeconds(1));
				return contextResult != null;
			}
		});

		WeatherDetail detail = contextResult.getWeather().getmWeatherDetail();
		assertEquals("Rain", detail.getmCurrentIconCode());
		// 17.6 is shown rounded to whole degrees, followed by a degree sign.
		assertEquals("18°", detail.getmTemperature());
		// The detail holds seven daily entries.
		assertEquals(7, detail.getmDailyList().size());
		// The server recorded a latitude above 37 from the request, which comes from the fallback
		// position used when there is no fix.
		assertTrue(rule.server.weather.lastLatitude > 37);
	}
}
