/*
 * Resets singletons and registers a call card on the first home, both through CardManagerProxy and
 * as a CardItem in CardContractManager, before MainActivity starts and lays out that home. The
 * test opens the home editor and finds the EditHomeFragment's view. It locates the card's tile by
 * its tag, which is the card id, switches the card off, and saves. It then reads the card back
 * from the store rather than from the screen.
 */
package com.cysanix.cardviewer.activity;

import android.os.Looper;
import android.view.View;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.fragment.EditHomeFragment;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Editing a home's layout: a card switched off in the editor is saved disabled. */
@RunWith(RobolectricTestRunner.class)
public class EditHomeTest {
	private MainActivity mActivity;
	private String mCardId;
	private long mHomeId;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mHomeId = CardContractManager.getInstance().getHomeList().get(0).getId();
		// The card id is the package name, the card context class, and "1_" followed by the home
		// id. The editor tags each tile with this string, so the same value finds the tile later.
		mCardId = RuntimeEnvironment.getApplication().getPackageName() + ":com.cysanix.card.call.CallCardContext:1_" + mHomeId;
		// The card must be registered before the CardItem is inserted and the activity built, and
		// the test relies on registration returning true.
		assertTrue(CardManagerProxy.getInstance().addCardContext(mCardId, new HashMap<String, Object>()));
		CardItem item = new CardItem();
		item.setHomeId(mHomeId);
		item.setCardId(mCardId);
		item.setTitle("Call");
		CardContractManager.getInstance().insertCardItem(item);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCardSwitchedOffIsSavedDisabled() {
		mActivity.findViewById(R.id.title_bar_custom_btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View editor = null;
		// Scans every attached fragment; the last EditHomeFragment found wins, and editor stays
		// null if none is attached.
		for (android.support.v4.app.Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
			if (f instanceof EditHomeFragment) {
				editor = f.getView();
			}
		}
		assertNotNull(editor);
		View tile = editor.findViewById(R.id.edithome_on_card_tile).findViewWithTag(mCardId);
		// Both taps are needed before saving, since the saved item is then expected to be
		// disabled.
		tile.findViewById(R.id.card_editor_disable_btn).performClick();
		tile.findViewById(R.id.card_editor_disable_card_hide).performClick();
		// The editor's own title-bar action saves the layout; the idle lets the save finish before
		// the store is read.
		editor.findViewById(R.id.title_bar_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Reading from the store checks what was persisted, not only what the editor shows.
		CardItem saved = CardContractManager.getInstance().getCardItem(mHomeId, mCardId);
		assertNotNull(saved);
		assertFalse(saved.isEnabled());
	}
}
