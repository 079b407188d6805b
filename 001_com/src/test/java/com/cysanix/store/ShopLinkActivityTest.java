/*
 * Follows a b2shop link from the link activity into the store. The link activity is expected to
 * finish at once and start StoreMainActivity. Once its splash is gone, the store shows the linked
 * category tab checked and the view pager on the same position.
 */
package com.cysanix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cysanix.launcher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A b2shop:// link from a notice, ticker or banner opens the store on the linked tab. */
@RunWith(RobolectricTestRunner.class)
public class ShopLinkActivityTest {

	/**
	 * Gives this test its own store server, whose address is set through a system property before
	 * the test and cleared after it.
	 */
	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();

	@Test
	public void linkOpensTheLinkedTab() throws Exception {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), ShopLinkActivity.class).setData(Uri.parse("b2shop://theme#3"));
		ShopLinkActivity shopLink = Robolectric.buildActivity(ShopLinkActivity.class, link).setup().get();
		assertTrue(shopLink.isFinishing());
		// Robolectric only records the started intent, so the test hands it to
		// StoreMainActivityTest.open to bring the store up.
		Intent store = shadowOf(shopLink).getNextStartedActivity();
		assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());

		StoreMainActivity activity = StoreMainActivityTest.open(store);
		ViewGroup categories = activity.findViewById(R.id.shopCategoryTabsLayout);
		// #3 in the link is one-based, so the third category view, at child index 2, is the one
		// that must be checked.
		assertTrue(((RadioButton) categories.getChildAt(2).findViewById(R.id.shopCategoryTabCaptionRadioButton)).isChecked());
		assertEquals("New", ((RadioButton) categories.getChildAt(2).findViewById(R.id.shopCategoryTabCaptionRadioButton)).getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.shopMainViewPager)).getCurrentItem());
	}
}
