/*
 * Checks how IntentRouter turns an intent into the store's first main-tab and category-tab
 * positions. Each test builds a router with the positions to fall back on, calls parse with the
 * intent, and reads both positions back. The tab lists set before each test decide which tab
 * numbers in a link count as valid.
 */
package com.cysanix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cysanix.store.intent.IntentRouter;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** b2shop://group#tab deep links and the main tab extra pick the store's first selection. */
@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest {

	/**
	 * The tab lists live on the CategoryGroup enum constants, so they are set again before every
	 * test. THEME gets three tabs, which makes #3 its last valid tab number and #4 out of range.
	 */
	@Before
	public void tabs() {
		CategoryGroup.THEME.setCategoryTabs(new CategoryTab().setType(CategoryType.RECOMMEND),
				new CategoryTab().setType(CategoryType.TOP100), new CategoryTab().setType(CategoryType.NEWEST));
		CategoryGroup.CARD.setCategoryTabs(new CategoryTab().setType(CategoryType.CARD));
		CategoryGroup.WALLPAPER.setCategoryTabs(new CategoryTab().setType(CategoryType.WALLPAPER));
	}

	private static IntentRouter route(String link) {
		// Starts at main tab 1 and category tab 1, the values that every rejected link in this
		// class is expected to leave untouched.
		IntentRouter router = new IntentRouter(1, 1);
		router.parse(new Intent().putExtra(IntentRouter.KEY_INTENT_SELECT_B2SHOP, link));
		return router;
	}

	@Test
	public void groupAndOneBasedTab() {
		// The link's tab number is one-based while the position is zero-based, so #3 gives
		// position 2; a link with no #tab part gives position 0.
		IntentRouter router = route("b2shop://theme#3");
		assertEquals(CategoryGroup.THEME.ordinal(), router.getSelectedMainTabPosition());
		assertEquals(2, router.getSelectedCategoryTabPosition());

		router = route("b2shop://wallpaper");
		assertEquals(CategoryGroup.WALLPAPER.ordinal(), router.getSelectedMainTabPosition());
		assertEquals(0, router.getSelectedCategoryTabPosition());
	}

	@Test
	public void badLinksKeepTheStoredSelection() {
		// The three links fail for different reasons: a tab number past THEME's three tabs, a
		// scheme other than b2shop, and a group name the router does not accept.
		for (String link : new String[] { "b2shop://theme#4", "http://theme#1", "b2shop://locker#1" }) {
			IntentRouter router = route(link);
			assertEquals(link, 1, router.getSelectedMainTabPosition());
			assertEquals(link, 1, router.getSelectedCategoryTabPosition());
		}
	}

	@Test
	public void aTabThatIsNoNumberOrBelowOneKeepsTheStoredSelection() {
		for (String link : new String[] { "b2shop://theme#new", "b2shop://theme#0" }) {
			IntentRouter router = route(link);
			assertEquals(link, 1, router.getSelectedMainTabPosition());
			assertEquals(link, 1, router.getSelectedCategoryTabPosition());
		}
	}

	@Test
	public void mainTabExtraComesFirst() {
		IntentRouter router = new IntentRouter(0, 0);
		// With both extras present, the main-tab extra sets the main position (2 here) and parse
		// returns true; an intent with no extra at all makes parse return false.
		assertTrue(router.parse(new Intent()
				.putExtra(IntentRouter.KEY_INTENT_SELECT_TAB_MAIN, 2)
				.putExtra(IntentRouter.KEY_INTENT_SELECT_B2SHOP, "b2shop://card")));
		assertEquals(2, router.getSelectedMainTabPosition());
		assertFalse(new IntentRouter(0, 0).parse(new Intent()));
	}
}
