/*
 * Pages through the newest theme contents of one category against a per-test store server. The
 * subclass counts answers in onReceived. The loop asks for the next page only after the previous
 * answer has arrived, and stops once the provider reports all items loaded.
 */
package com.cysanix.store;

import static com.cysanix.store.StoreServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.receiver.ShopThemeContentNewestDataProvider;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "New" tab loads the server's contents page by page until all are there. */
@RunWith(RobolectricTestRunner.class)
public class ThemeContentsPagingTest {

	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();

	@Test
	public void newestPagesUntilEverythingIsLoaded() throws Exception {
		final int[] pages = { 0 };
		final ShopThemeContentNewestDataProvider provider = new ShopThemeContentNewestDataProvider(
				new CategoryTab().setType(CategoryType.NEWEST).setId(3), RuntimeEnvironment.getApplication()) {
			@Override
			protected void onReceived(ShopThemeContentsResponseModel response) {
				super.onReceived(response);
				pages[0]++;
			}
		};
		// The pages[0] == 0 check forces at least one request, even if hasFullItems already holds
		// before any answer.
		while (!provider.hasFullItems() || pages[0] == 0) {
			final int before = pages[0];
			assertTrue(provider.requestData());
			waitFor(() -> pages[0] > before);
			// waitFor does not fail on its own, so this assert is what stops the loop when a page
			// never arrives.
			assertTrue(pages[0] > before);
		}
		// Three answers hold 30 contents in all, and getCurrentPage ends equal to the number of
		// answers.
		assertEquals(3, pages[0]);
		assertEquals(3, provider.getCurrentPage());
		assertEquals(30, provider.getContentList().size());
		assertEquals("Theme 13", provider.getContentList().get(12).getTitle());
	}
}
