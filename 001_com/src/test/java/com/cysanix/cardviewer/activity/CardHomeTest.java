/*
 * Robolectric tests of the viewer's home: starting from the launcher broadcast, showing the cards
 * the home gets, and opening full cards from tiles. setUp starts a CardViewerServer through
 * ViewerTestSupport; tearDown stops it and resets DeviceDataProvider. Most tests build
 * MainActivity from the intent that the "VIEW_CARD_STORE2" broadcast starts. They find tiles in
 * home_listview by their tag, the card id packageName:contextClass:name_homeId. Some tests first
 * point a setting at their own FortuneServer or FeedServer, switch the contents filter off, or
 * seed the device's call log and contacts.
 */
package com.cysanix.cardviewer.activity;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.call.CallCardContext;
import com.cysanix.card.fortuneint.network.DreamSearchTask;
import com.cysanix.card.fortuneint.popup.FortuneDreamSearchActivity;
import com.cysanix.card.huffpostcard.loader.RssFeedLoader;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.server.FeedServer;
import com.cysanix.cardviewer.server.FortuneServer;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;
import com.lanritro.smartpage.DeviceDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card homes: the viewer starts from the launcher's broadcast, puts the installed cards on the home it
 * loads and shows them (the call card with the device's calls), and a tap opens a full card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {
	private Application mApp;
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		// The application that receives the broadcasts and records the activities they start.
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// DeviceDataProvider's data is reset so call-log rows from one test do not reach the next.
		DeviceDataProvider.reset();
	}

	@Test
	public void broadcastStartsTheViewerAndAMiniCardOpensItsFullCard() throws Exception {
		mApp.sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The broadcast makes the application start an activity; the test checks that it is
		// MainActivity and builds the viewer from it.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		// The broadcast has created a home; the card id below is built on its id.
		long homeId = CardContractManager.getInstance().getHomeList().get(0).getId();
		String cardId = mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:1_" + homeId;
		// The context is registered under the card id with empty metadata, then a card item with
		// the same id is put on that home.
		assertTrue(CardManagerProxy.getInstance().addCardContext(cardId, new HashMap<String, Object>()));
		CardItem item = new CardItem();
		item.setHomeId(homeId);
		item.setCardId(cardId);
		item.setTitle("Call");
		CardContractManager.getInstance().insertCardItem(item);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
		MainActivity activity = controller.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The viewer's operator is set on PageController once the activity is set up.
		assertNotNull(PageController.getInstance().getCardViewerOperator());

		View tile = activity.findViewById(com.cysanix.cardviewer.R.id.home_listview).findViewWithTag(cardId);
		assertNotNull(tile);
		tile.findViewById(com.cysanix.card.R.id.call_mini_root_layout).performClick();
		Intent fullCard = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullCardActivity.class.getName(), fullCard.getComponent().getClassName());
		// The full card's intent names the card through the CardContextId extra.
		assertEquals(cardId, fullCard.getStringExtra("CardContextId"));

		FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, fullCard).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The full card's container holds the call card's full layout.
		assertNotNull(full.findViewById(com.cysanix.cardviewer.R.id.flFullcardContainer).findViewById(com.cysanix.card.R.id.call_full_title_layout));
	}

	@Test
	public void theHomeTheViewerLoadsGetsTheInstalledCards() throws Exception {
		mApp.sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
		MainActivity activity = controller.get();
		// the home shows the news card as its rectangle; a resume leaves the square form, which has no views, alone
		controller.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		long homeId = PageController.getInstance().getHomeId();
		// Ids of cards the viewer installs itself, named in Korean; the clock card's id uses the
		// plug-in's own package in place of the viewer's.
		String call = mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:전화_" + homeId;
		String fortune = mApp.getPackageName() + ":com.cysanix.card.fortuneint.FortuneCardContext:운세_" + homeId;
		String clock = "com.example.clockcard:com.example.clockcard.ClockCardContext:Clock_" + homeId;
		View tiles = activity.findViewById(com.cysanix.cardviewer.R.id.home_listview);
		// the news card's rectangle as tall as the row of the call card's square
		View news = tiles.findViewWithTag(mApp.getPackageName() + ":com.cysanix.card.huffpostcard.HuffPostCardContext:뉴스_" + homeId);
		assertEquals(tiles.findViewWithTag(call).getLayoutParams().height, news.getLayoutParams().height);
		// the contents filter (on unless switched off) leaves the fortune card out in a language other than Korean
		assertNull(CardContractManager.getInstance().getCardItem(homeId, fortune));

		// a card plug-in installed later, and the filter switched off: the next load of the home brings both
		CfwTestSupport.installCardPlugIn("com.example.clockcard", "<package><cards><card><context>com.example.clockcard.ClockCardContext</context>"
				+ "<name_ko>Clock</name_ko><minicard default_type=\"rectangle\" support_type=\"square|rectangle\" default_rectangle_height=\"150dp\" /></card></cards></package>");
		// Announces the plug-in's package as newly added; the filter switch below also only counts
		// once the home is loaded again.
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.clockcard")));
		PrefStore.Channel.COMMOM.put(mApp, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// refresh reloads the home, which now brings the fortune card and the clock card.
		PageController.getInstance().refresh();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(CardContractManager.getInstance().getCardItem(homeId, fortune).isEnabled());
		assertNotNull(CardContractManager.getInstance().getCardItem(homeId, clock));
	}

	@Test
	public void aViewerRecreatedByARotationShowsItsHomeAfresh() throws Exception {
		mApp.sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
		// recreate tears the activity down and builds a new instance, so the tile is looked up on
		// controller.get() after it.
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(tile(controller.get(), "call.CallCardContext:전화"));
	}

	@Test
	public void theCallCardOnTheHomeShowsTheDevicesNewestCall() throws Exception {
		// the device's call log and contacts: a missed call, then a call from Alice
		Robolectric.setupContentProvider(DeviceDataProvider.class, CallLog.AUTHORITY);
		// One provider class serves both the call-log and the contacts authority.
		Robolectric.setupContentProvider(DeviceDataProvider.class, ContactsContract.AUTHORITY);
		long now = System.currentTimeMillis();
		// A missed call from one number 60 s ago, then an incoming call 1 s ago from 01055556666.
		DeviceDataProvider.db().execSQL("INSERT INTO calls (number, date, type) VALUES ('01012345678', ?, ?), ('01055556666', ?, ?)",
				new Object[] { now - 60000, CallLog.Calls.MISSED_TYPE, now - 1000, CallLog.Calls.INCOMING_TYPE });
		// A contact row with the phone mimetype ties the name Alice to the incoming call's number.
		DeviceDataProvider.db().execSQL("INSERT INTO data (contact_id, mimetype, display_name, data1) VALUES (7, ?, 'Alice', '01055556666')",
				new Object[] { DeviceDataProvider.PHONE_TYPE });

		MainActivity activity = startViewer();
		String call = mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:전화_" + PageController.getInstance().getHomeId();
		final TextView name = tile(activity, "call.CallCardContext:전화").findViewById(com.cysanix.card.R.id.call_mini_text_name_dummy);
		// The name is loaded in the background, so the test waits for Alice, the contact of the
		// newer call.
		assertTrue(CfwTestSupport.await(() -> "Alice".equals(name.getText().toString())));
		// Both calls reach the call card's list of recent contacts.
		assertEquals(2, ((CallCardContext) CardManagerProxy.getInstance().getCardContexts().get(call)).getRecentContactDataList().size());
	}

	/**
	 * Launches the viewer through its broadcast and runs the looper once more after setup so the
	 * home's tiles are in place.
	 */
	private MainActivity startViewer() {
		mApp.sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	private View tile(MainActivity activity, String card) {
		// card is the part after "com.cysanix.card.", such as "call.CallCardContext:전화"; the home
		// id is added to make the tile's tag.
		String id = mApp.getPackageName() + ":com.cysanix.card." + card + "_" + PageController.getInstance().getHomeId();
		return activity.findViewById(com.cysanix.cardviewer.R.id.home_listview).findViewWithTag(id);
	}

	@Test
	public void theFortuneFullCardOpensFromItsTileAndReachesTheDreamSearch() throws Exception {
		FortuneServer fortunes = new FortuneServer();
		// The dream search is pointed at a separate FortuneServer.
		GlobalSettingManager.getInstance().setValue(DreamSearchTask.SETTING_SERVER_URL, fortunes.getBaseUrl());
		// With the contents filter off the fortune card is on the home, whatever the language.
		PrefStore.Channel.COMMOM.put(mApp, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), false);
		MainActivity activity = startViewer();
		((ViewGroup) tile(activity, "fortuneint.FortuneCardContext:운세")).getChildAt(0).performClick();
		FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		full.findViewById(com.cysanix.card.R.id.btn_search_dream_story).performClick();
		assertEquals(FortuneDreamSearchActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
		fortunes.stop();
	}

	@Test
	public void theNewsCardAndItsFullCardLoadFromTheFeedServer() throws Exception {
		FeedServer feeds = new FeedServer();
		// One feed item on the front-page path with a title, a link and a number.
		feeds.addItem("/section/front-page/feed", "Rain & sun", "http://news.example/rain", 2000000L);
		// The feed loader's base URL is the feed server's root.
		GlobalSettingManager.getInstance().setValue(RssFeedLoader.SETTING_SERVER_URL, feeds.url(""));
		MainActivity activity = startViewer();
		View news = tile(activity, "huffpostcard.HuffPostCardContext:뉴스");
		final TextView title = news.findViewById(com.cysanix.card.R.id.tviewItemTitle1);
		assertTrue(CfwTestSupport.await(() -> "Rain & sun".equals(title.getText().toString())));
		// viewMore on the news tile opens the news full card.
		news.findViewById(com.cysanix.card.R.id.viewMore).performClick();
		FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		final ListView list = full.findViewById(com.cysanix.card.R.id.lviewRssItemList);
		// The full card's list fills asynchronously, so the test waits for at least one row.
		assertTrue(CfwTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		feeds.stop();
	}

	@Test
	public void theAllSearchBandOffersTextAndVoiceSearch() throws Exception {
		MainActivity activity = startViewer();
		TextView field = activity.findViewById(com.cysanix.cardviewer.R.id.all_kill_search_card_field);
		// The search field shows the band's hint string.
		assertEquals(activity.getString(com.cysanix.cardviewer.R.string.all_kill_search_card_hint), field.getHint().toString());
		View voice = activity.findViewById(com.cysanix.cardviewer.R.id.all_kill_search_card_voice);
		// A height above zero means the voice button was laid out and is not collapsed.
		assertTrue(voice.getHeight() > 0);
		voice.performClick();
		// The voice button starts the recognizer's web-search action.
		assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(activity).getNextStartedActivity().getAction());
		((View) field.getParent()).performClick();
		// Tapping the field's parent starts Intent.ACTION_WEB_SEARCH, a different constant from
		// the recognizer's.
		assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void aFullCardOpenedAfterTheViewerClosedJustCloses() throws Exception {
		// No viewer is started in this test, so the card id and home 1 point at a home that is not
		// loaded.
		Intent intent = new Intent(mApp, FullCardActivity.class);
		intent.putExtra("CardContextId", mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:1_1");
		intent.putExtra("homeId", 1L);
		FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, intent).setup().get();
		// The full card finishes during setup.
		assertTrue(full.isFinishing());
	}
}
