/*
 * Robolectric tests of the weather screens, the alert settings and the mirror blur. The first test
 * sets the fake server's weather, pulls MainActivity to refresh and waits for the current-weather
 * request. It then waits until the card manager's static result holds the weather, opens
 * WeatherDetailActivity, and checks the temperature and the message shown there. The second test
 * opens the settings three times, confirming with the button each time, and checks that an alert
 * unchecked and confirmed stays unchecked. The third test shows the blur twice and checks that the
 * bitmap it displays is still usable.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.viewer.activity.MainActivity;
import com.lanritro.smartpage.viewer.activity.SmartPageSettingsActivity;
import com.lanritro.smartpage.viewer.activity.WeatherDetailActivity;
import com.lanritro.smartpage.viewer.contents.cards.SmartPageCardManager;
import com.lanritro.smartpage.viewer.popup.MirrorBlurHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewerTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	@Test
	public void pullToRefreshShowsServerWeatherAndItsDetail() throws Exception {
		rule.server.weather.code = "Cloudy";
		// Only whole degrees are shown, so -3.2 is expected below as "-3°".
		rule.server.weather.tc = -3.2;
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Simulates the swipe gesture that triggers a refresh on the main screen.
		SmartPageTestRule.pullDown((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));

		SmartPageTestRule.waitForRequest(rule.server, "POST /weather/weather/sp/current");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// mContextResult is static, so it outlives MainActivity and already holds the
				// weather when the detail screen opens.
				return SmartPageCardManager.mContextResult != null && SmartPageCardManager.mContextResult.getWeather() != null;
			}
		});

		Activity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		final TextView temperature = (TextView) detail.findViewById(R.id.weather_temperature);
		// onResume's own thread posts the load back to the main looper
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll advances the clock by 100 ms so the task posted to the main looper
				// gets to run.
				SmartPageTestRule.advance(Duration.ofMillis(100));
				return temperature.getText().length() > 0;
			}
		});
		assertEquals("-3°", temperature.getText().toString());
		assertEquals("Cloudy", ((TextView) detail.findViewById(R.id.weather_now_message)).getText().toString());
	}

	@Test
	public void alertsUncheckedAndConfirmedStayUnchecked() throws Exception {
		// Each setup() builds a new settings screen, which reads the stored choices again.
		SmartPageSettingsActivity settings = Robolectric.buildActivity(SmartPageSettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.alert1_check_area)).setChecked(true);
		// The button confirms the current checkbox state. This first pass stores the alert as
		// checked.
		settings.findViewById(R.id.btn).performClick();
		// opened again, the alert is unchecked and nothing else is chosen
		settings = Robolectric.buildActivity(SmartPageSettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.alert1_check_area)).setChecked(false);
		// Confirms the unchecked state, which the third screen below must show.
		settings.findViewById(R.id.btn).performClick();
		settings = Robolectric.buildActivity(SmartPageSettingsActivity.class).setup().get();
		boolean restored = ((CheckBox) settings.findViewById(R.id.alert1_check_area)).isChecked();
		// Runs before the assertion, so a failing check does not skip resetting debug mode.
		SPDataFramework.getInstance(settings).setDebugMode(false);
		assertFalse(restored);
	}

	@Test
	public void blurShownAgainKeepsTheBlurItShows() throws Exception {
		FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
		// Gives the container a 360 by 640 size. Without a layout pass its width and height would
		// stay 0.
		container.layout(0, 0, 360, 640);
		MirrorBlurHelper blur = new MirrorBlurHelper(RuntimeEnvironment.getApplication(), container);
		blur.showMirrorBlur();
		// The second call must not recycle the bitmap that the first call put on screen.
		blur.showMirrorBlur();
		// The first child's background bitmap is the blur currently shown.
		assertFalse(((BitmapDrawable) container.getChildAt(0).getBackground()).getBitmap().isRecycled());
	}
}
