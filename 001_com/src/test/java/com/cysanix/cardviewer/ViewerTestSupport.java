/*
 * Shared setup for the viewer's Robolectric tests. startServer clears singleton instances left by
 * an earlier test, starts a CardViewerServer and stores its base URL in the global settings under
 * two keys. openEventsFullCard takes that started server and adds a check-in event for the call
 * card. It then launches the viewer through its broadcast and puts the call card on the first
 * home. Finally it drives the UI until the event's full card shows the event title, so startServer
 * has to run first.
 */
package com.cysanix.cardviewer;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysanix.cardviewer.activity.FullCardActivity;
import com.cysanix.cardviewer.activity.MainActivity;
import com.cysanix.cardviewer.attendancecheck.AppPreferences;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.card.huffpostcard.loader.RssFeedLoader;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the card viewer's tests share: a viewer started over and its server. */
public final class ViewerTestSupport {

	/**
	 * Resets the framework's and the viewer's singletons (they still hold the last test's
	 * application), starts the viewer's server and points the viewer at it (dev_http_server_url,
	 * news_server_url).
	 */
	public static CardViewerServer startServer() throws Exception {
		CfwTestSupport.resetSingletons();
		// Each of the three classes must declare a static field named sInstance, or
		// getDeclaredField throws and setup fails; setAccessible lets the write through whatever
		// its access modifier is.
		for (Class<?> c : new Class<?>[] { UserInfo.class, AppPreferences.class, CardContractManager.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// PageController is reset through its own clear() instead of having its field nulled.
		PageController.getInstance().clear();
		CardViewerServer server = new CardViewerServer();
		GlobalSettingManager.getInstance().setValue("dev_http_server_url", server.getBaseUrl());
		// the news card's feeds stay on this machine too (the server holds none)
		GlobalSettingManager.getInstance().setValue(RssFeedLoader.SETTING_SERVER_URL, server.getBaseUrl());
		return server;
	}

	/** Adds a check-in event of the call card, puts the card on the home and opens its full card. */
	public static FullCardActivity openEventsFullCard(CardViewerServer server, int type, int max, String startDate, String endDate) throws Exception {
		// Only the type, the attendance maximum and the two dates vary per caller; card_id ties
		// the event to the call card, and the title is what the final await looks for.
		JSONObject event = new JSONObject();
		event.put("event_id", 7).put("card_id", "com.cysanix.card.call").put("title", "Daily call check").put("event_type", type)
				.put("max_attendance", max).put("start_date", startDate).put("end_date", endDate)
				.put("event_content", "Check in").put("event_gift", "Gift").put("date_color", "#ff0000").put("gift_color", "#0000ff")
				.put("is_closed", "N").put("target_age", 0).put("target_gender", 0).put("event_period", 1)
				.put("start_year", 2026).put("start_month", 1);
		server.addEvent(event);

		// The broadcast makes the application start MainActivity; idling the looper delivers it,
		// and the started intent is then reused to build the activity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Uses the first home in the home list; get(0) throws if the broadcast left no home.
		long homeId = CardContractManager.getInstance().getHomeList().get(0).getId();
		// The card id has the form packageName:contextClass:name_homeId, here with name "1"; it is
		// also the tag the tile carries in home_listview.
		String cardId = RuntimeEnvironment.getApplication().getPackageName() + ":com.cysanix.card.call.CallCardContext:1_" + homeId;
		// The card context is registered first, and the card item naming the same id is then
		// inserted into that home.
		assertTrue(CardManagerProxy.getInstance().addCardContext(cardId, new HashMap<String, Object>()));
		CardItem item = new CardItem();
		item.setHomeId(homeId);
		item.setCardId(cardId);
		CardContractManager.getInstance().insertCardItem(item);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final android.view.ViewGroup tile = home.findViewById(R.id.home_listview).findViewWithTag(cardId);
		// Waits until the tile's child at index 2 is visible before clicking; the assert fails the
		// test if the wait gives up.
		assertTrue(CfwTestSupport.await(() -> tile.getChildAt(2).getVisibility() == android.view.View.VISIBLE));
		tile.findViewById(com.cysanix.card.R.id.call_mini_root_layout).performClick();
		// The click on the mini layout starts the full card, so the home's next started intent is
		// the one used to build FullCardActivity.
		final FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(CfwTestSupport.await(() -> "Daily call check".equals(((TextView) full.findViewById(R.id.TxtcheckTitle)).getText().toString())));
		return full;
	}

	/**
	 * Private constructor: the class only holds static helpers.
	 */
	private ViewerTestSupport() {
	}
}
