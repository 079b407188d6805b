package com.cysanix.cardviewer.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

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

/** Card homes: the viewer starts from the launcher's broadcast, shows the home's cards, and a tap opens a full card. */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mApp = RuntimeEnvironment.getApplication();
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
}
