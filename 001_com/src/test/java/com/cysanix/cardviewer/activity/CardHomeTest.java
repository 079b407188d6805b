package com.cysanix.cardviewer.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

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
 * loads and shows them, and a tap opens a full card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {
	private Application mApp;
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void broadcastStartsTheViewerAndAMiniCardOpensItsFullCard() throws Exception {
		mApp.sendBroadcast(new Intent("com.cysanix.card.VIEW_CARD_STORE2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		long homeId = CardContractManager.getInstance().getHomeList().get(0).getId();
		String cardId = mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:1_" + homeId;
		assertTrue(CardManagerProxy.getInstance().addCardContext(cardId, new HashMap<String, Object>()));
		CardItem item = new CardItem();
		item.setHomeId(homeId);
		item.setCardId(cardId);
		item.setTitle("Call");
		CardContractManager.getInstance().insertCardItem(item);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
		MainActivity activity = controller.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(PageController.getInstance().getCardViewerOperator());

		View tile = activity.findViewById(com.cysanix.cardviewer.R.id.home_listview).findViewWithTag(cardId);
		assertNotNull(tile);
		tile.findViewById(com.cysanix.card.R.id.call_mini_root_layout).performClick();
		Intent fullCard = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullCardActivity.class.getName(), fullCard.getComponent().getClassName());
		assertEquals(cardId, fullCard.getStringExtra("CardContextId"));

		FullCardActivity full = Robolectric.buildActivity(FullCardActivity.class, fullCard).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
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
		String call = mApp.getPackageName() + ":com.cysanix.card.call.CallCardContext:전화_" + homeId;
		String fortune = mApp.getPackageName() + ":com.cysanix.card.fortuneint.FortuneCardContext:운세_" + homeId;
		String clock = "com.example.clockcard:com.example.clockcard.ClockCardContext:Clock_" + homeId;
		assertNotNull(activity.findViewById(com.cysanix.cardviewer.R.id.home_listview).findViewWithTag(call));
		// the contents filter (on unless switched off) leaves the fortune card out in a language other than Korean
		assertNull(CardContractManager.getInstance().getCardItem(homeId, fortune));

		// a card plug-in installed later, and the filter switched off: the next load of the home brings both
		CfwTestSupport.installCardPlugIn("com.example.clockcard", "<package><cards><card><context>com.example.clockcard.ClockCardContext</context>"
				+ "<name_ko>Clock</name_ko><minicard default_type=\"rectangle\" support_type=\"square|rectangle\" default_rectangle_height=\"2\" /></card></cards></package>");
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.clockcard")));
		PrefStore.Channel.COMMOM.put(mApp, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PageController.getInstance().refresh();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(CardContractManager.getInstance().getCardItem(homeId, fortune).isEnabled());
		assertNotNull(CardContractManager.getInstance().getCardItem(homeId, clock));
	}
}
