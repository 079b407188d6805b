/*
 * Starts a local card server, points the dev_http_server_url global setting at it, and registers
 * one preview card for the card20_top position that is valid only today. The test then builds
 * MainActivity, waits for the head preview card to appear in the home list, and checks that
 * tapping it starts an activity for the package's market details page. setUp must finish before
 * the activity is built, so the setting and the card already exist when the home first loads.
 */
package com.cysanix.cardviewer.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A preview card from the server heads the home; a tap opens its app in the store. */
@RunWith(RobolectricTestRunner.class)
public class PreviewCardTest {
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before the setting is written, so managers left over from an
		// earlier test in the same process are not reused here.
		CfwTestSupport.resetSingletons();
		mServer = new CardViewerServer();
		GlobalSettingManager.getInstance().setValue("dev_http_server_url", mServer.getBaseUrl());
		// sdate and edate are both today's date in yyyyMMdd, so the card's window is exactly the
		// current day. A fixed locale keeps the format independent of the default locale.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		Map<String, String> card = new HashMap<String, String>();
		card.put("idx", "1");
		card.put("package_name", "com.example.game");
		card.put("position", "card20_top");
		card.put("url_type", "m");
		card.put("sdate", today);
		card.put("edate", today);
		mServer.addPreviewCard(card);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void previewCardHeadsTheHomeAndOpensTheStore() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tiles = activity.findViewById(R.id.home_listview);
		// The card arrives from the server after setup, so the test polls for the view tagged
		// head_preview_card instead of reading it right away.
		assertTrue(CfwTestSupport.await(() -> tiles.findViewWithTag("head_preview_card") != null));

		tiles.findViewWithTag("head_preview_card").performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// With url_type "m", the started intent carries the market details URL built from
		// package_name.
		assertEquals("market://details?id=com.example.game", store.getDataString());
	}
}
