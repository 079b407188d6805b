/*
 * Tests of the SmartPage game card and its ranking, run against the test rule's fake server. The
 * first test registers this device's player and one other player on the server, then opens
 * MainActivity. It scans the list adapter's item views for a WebView and checks the asset URL it
 * loaded, which carries both names and scores. It then calls the page's JavaScript bridge with a
 * finished run and waits until the server has recorded the new score and coins. The second test
 * checks that prepGame calls its listener only once, even after its wait time has passed.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.server.SmartPageServer;
import com.lanritro.smartpage.viewer.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameCardTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	/**
	 * Searches the views depth-first in child order and returns the first WebView found, or null
	 * when the tree holds none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void gameCardRunsTheAssetGameWithTheServerRanking() throws Exception {
		// The player is stored under the id this app computes for the device, which lets the
		// server tell "Me" apart from the "other-device" entry.
		String deviceId = Utils.getDevicesUuidWithoutSim(RuntimeEnvironment.getApplication());
		SmartPageServer.Player me = new SmartPageServer.Player();
		me.nickname = "Me";
		me.score = 40;
		rule.server.players.put(deviceId, me);
		SmartPageServer.Player ace = new SmartPageServer.Player();
		ace.nickname = "Ace";
		ace.score = 120;
		rule.server.players.put("other-device", ace);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.smartpage_listview);
		final WebView[] web = new WebView[1];
		// Each poll advances the clock by 100 ms so scheduled tasks run, then searches the
		// adapter's items for the game's WebView.
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SmartPageTestRule.advance(Duration.ofMillis(100));
				// The loop stops at the first WebView. The adapter can still be null before the
				// list data arrives, and then no item is searched.
				for (int i = 0; web[0] == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					// With a null convertView, getView builds a fresh item view to search.
					web[0] = findWebView(list.getAdapter().getView(i, null, list));
					if (web[0] != null) {
						// the user scrolls down to the game, which starts when it is on screen
						list.setSelection(i);
					}
				}
				// The poll waits for a URL to be loaded, not only for the WebView to exist.
				return web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null;
			}
		});

		String url = shadowOf(web[0]).getLastLoadedUrl();
		// Ace (120) comes as t1 ahead of Me (40), with each name followed by its score.
		assertTrue(url, url.startsWith("file:///android_asset/game1/trex.htm?first=y&t1=Ace&t1s=120&t2=Me&t2s=40"));
		// open throws if the asset is missing, so this confirms that the URL's page exists in the
		// app.
		InputStream page = RuntimeEnvironment.getApplication().getAssets().open("game1/trex.htm");
		page.close();

		// the page reports a finished run through its bridge; the server keeps the better score
		Object bridge = shadowOf(web[0]).getJavascriptInterface("android");
		assertNotNull(bridge);
		// getMethod finds public methods only, and setAccessible lets the call through even when
		// the bridge's class itself is not public.
		java.lang.reflect.Method setScoreInfo = bridge.getClass().getMethod("setScoreInfo", String.class);
		setScoreInfo.setAccessible(true);
		// A finished run with score 300, 3 coins and time 12.
		setScoreInfo.invoke(bridge, "{\"myscore\":\"300\",\"mycoin\":\"3\",\"mytime\":12}");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// First waits for the record request to reach the server.
				return rule.server.requests.contains("POST /spapi/smartgame/game/4_1/recordgame");
			}
		});
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The read is synchronized on the server object, which orders it after any update
				// the server makes while holding the same lock.
				synchronized (rule.server) {
					// 300 replaces the stored 40.
					return me.score == 300;
				}
			}
		});
		// The coins come from the "mycoin" value sent above.
		assertEquals(3, me.gameCoin);
	}

	@Test
	public void rankingAnsweredInTimeIsTheGamesOnlyAnswer() throws Exception {
		// Every callback is collected, so a second, late answer would show up as a second entry.
		final List<ResSmartGameTopRecord> answers = new ArrayList<ResSmartGameTopRecord>();
		// "4_1" is the same game id that appears in the record path above.
		SPDataFramework.getInstance(RuntimeEnvironment.getApplication()).prepGame("4_1", new ISmartGameTopRecordListener() {
			@Override
			public void onResult(ResSmartGameTopRecord result) {
				answers.add(result);
			}
		});
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !answers.isEmpty();
			}
		});
		// the five-second wait for the ranking passes after it came
		SmartPageTestRule.advance(Duration.ofSeconds(6));
		// Six seconds after the first answer, there is still exactly one, so the end of the wait
		// did not deliver a second result.
		assertEquals(1, answers.size());
		assertNotNull(answers.get(0));
	}
}
