/*
 * Runs the weather card against a local WeatherServer seeded with two places, each given
 * coordinates, two current values and three daily rows. The server stops after each test. Tests
 * write the server's URL into the DebugConfig setting before registering the WeatherCardContext,
 * then either drive the place search and card views or call the engine's requestWeather directly.
 */
package com.cysanix.card;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.weather.WeatherCardContext;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.card.weather.c.LocationInfo;
import com.cysanix.card.weather.widget.YWSearchLocActivity;
import com.cysanix.cardviewer.server.WeatherServer;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest {
	private WeatherServer mServer;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mServer = new WeatherServer();
		// Busan's second number, 20, is the current temperature shown later. The middle value of
		// its second daily row, 23, is the second weekly high on the mini card.
		mServer.addPlace("Seoul", "Korea", 37.56, 126.97, 4, 12, new int[][] { { 4, 14, 9 }, { 1, 18, 8 }, { 2, 17, 10 } });
		mServer.addPlace("Busan", "Korea", 35.18, 129.07, 1, 20, new int[][] { { 1, 22, 15 }, { 1, 23, 16 }, { 3, 21, 15 } });
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void placeFoundBySearchShowsItsWeatherOnTheCards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The URL setting is written before the card is added, so the card's requests go to the
		// local server.
		GlobalSettingManager.getInstance().setValue(DebugConfig.SETTING_SERVER_URL, mServer.getBaseUrl());
		String id = activity.getPackageName() + ":com.cysanix.card.weather.WeatherCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		WeatherCardContext card = (WeatherCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);

		FrameLayout screen = new FrameLayout(activity);
		activity.setContentView(screen);
		FullCard full = card.getFullCard();
		full.onAttach(activity);
		final View fullView = full.onCreateView(activity.getLayoutInflater(), screen, null);
		screen.addView(fullView);
		full.onResume();

		// The user searches "bus" and picks the place.
		YWSearchLocActivity search = Robolectric.buildActivity(YWSearchLocActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText("bus");
		// Of the two seeded places only Busan contains the typed text, so the list is expected to
		// hold exactly one result.
		search.findViewById(R.id.search_btn).performClick();
		final ListView results = (ListView) search.findViewById(R.id.search_result);
		assertTrue(CfwTestSupport.await(() -> results.getAdapter().getCount() == 1));
		// Clicking the single result selects Busan, and the full view already on screen then
		// refreshes with its weather.
		results.performItemClick(null, 0, 0);

		final TextView temperature = (TextView) fullView.findViewById(R.id.yw_full_temperature);
		assertTrue(CfwTestSupport.await(() -> "20°".equals(temperature.getText().toString())));
		assertEquals("Busan, Korea", ((TextView) fullView.findViewById(R.id.yw_full_location)).getText().toString());
		// Busan's three daily rows become three child views of the daily layout.
		assertEquals(3, ((android.widget.LinearLayout) fullView.findViewById(R.id.yw_full_daily)).getChildCount());

		// The rectangle mini card is created after the place was chosen and shows the same place
		// without any wait.
		MiniCard mini = card.getMiniCard(CardContext.TYPE_MINICARD_RECTANGLE);
		mini.onAttach(activity);
		mini.onCreate(null);
		View miniView = mini.onCreateView(activity.getLayoutInflater(), screen, null);
		mini.onResume();
		assertEquals("Busan, Korea", ((TextView) miniView.findViewById(R.id.rl_minicard_local)).getText().toString());
		assertEquals("20°", ((TextView) miniView.findViewById(R.id.minicard_temprature)).getText().toString());
		assertEquals("23°", ((TextView) miniView.findViewById(R.id.tv_minicard_week_high_2)).getText().toString());
	}

	@Test
	public void failedUpdateKeepsThePlacesWeather() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalSettingManager.getInstance().setValue(DebugConfig.SETTING_SERVER_URL, mServer.getBaseUrl());
		String id = activity.getPackageName() + ":com.cysanix.card.weather.WeatherCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		DebugConfig engine = ((WeatherCardContext) CardManagerProxy.getInstance().getCardContexts().get(id)).getYWWeather();
		// The location carries only Busan's coordinates; addLocation returns the index used for
		// every later request and lookup.
		LocationInfo busan = new LocationInfo();
		busan.latitude = 35.18;
		busan.longitude = 129.07;
		int index = engine.addLocation(busan);
		// A one-element array serves as the answer counter because lambdas can capture only
		// effectively final locals.
		final int[] answers = new int[1];
		engine.requestWeather(index, item -> answers[0]++);
		assertTrue(CfwTestSupport.await(() -> answers[0] == 1));
		assertEquals(20, engine.getWeatherItem(index).weather.temperature);

		// The server is down on the next update.
		mServer.stop();
		engine.requestWeather(index, item -> answers[0]++);
		assertTrue(CfwTestSupport.await(() -> answers[0] == 2));
		assertEquals(20, engine.getWeatherItem(index).weather.temperature);
	}
}
