/*
 * Drives the store's data providers and statistics sender against a per-test store server and
 * checks what they parse. Each request is asynchronous: requestData starts it, and the answer
 * lands in onReceived or onFailed on the main looper. waitFor turns the looper until one of the
 * flags set there changes. The tests then read the provider's parsed lists and whether it will
 * take another request.
 */
package com.cysanix.store;

import static com.cysanix.store.StoreServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.store.model.item.ShopCardCategoryModel;
import com.cysanix.store.model.item.ShopThemeCategoryModel;
import com.cysanix.store.model.response.ShopCardCategoryResponseModel;
import com.cysanix.store.model.response.ShopThemeCategoryResponseModel;
import com.cysanix.store.others.StatisticsSender;
import com.cysanix.store.receiver.ShopCardCategoryDataProvider;
import com.cysanix.store.receiver.ShopThemeCategoryDataProvider;
import com.cysanix.store.tab.CategoryType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The store's requests through StoreApi to the store server stand-in, and the parsed answers. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest {

	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Records which callback ran. Each override calls super first, so the provider's own list is
	 * filled before the flag lets the test read it.
	 */
	private static class ThemeCategories extends ShopThemeCategoryDataProvider {
		boolean received;
		Throwable failure;

		ThemeCategories(Context context) {
			super(context);
		}

		@Override
		protected void onReceived(ShopThemeCategoryResponseModel model) {
			super.onReceived(model);
			received = true;
		}

		@Override
		protected void onFailed(Throwable e) {
			super.onFailed(e);
			failure = e;
		}
	}

	@Test
	public void themeCategoriesArriveWithTheirTabTypes() throws Exception {
		final ThemeCategories provider = new ThemeCategories(context);
		assertTrue(provider.requestData());
		// one request at a time
		assertTrue(!provider.requestData());
		waitFor(() -> provider.received || provider.failure != null);

		List<ShopThemeCategoryModel> list = provider.getCategoryList();
		// The server's four categories arrive in order, each mapped to a CategoryType; the badge
		// check date is carried through as a raw millisecond long.
		assertEquals(4, list.size());
		assertEquals(CategoryType.RECOMMEND, list.get(0).getCategoryType());
		assertEquals(CategoryType.NEWEST, list.get(2).getCategoryType());
		assertEquals(CategoryType.STEADY, list.get(3).getCategoryType());
		assertEquals("Top 100", list.get(1).getTitle());
		assertEquals(1700000000000L, list.get(2).getnBadgeCheckDate());
		// Once the answer is in, the provider accepts a new request again.
		assertTrue(provider.requestData());
	}

	@Test
	public void cardPagesArrive() throws Exception {
		// A one-element array, because the anonymous subclass can only capture effectively final
		// locals.
		final boolean[] received = { false };
		final ShopCardCategoryDataProvider provider = new ShopCardCategoryDataProvider(context) {
			@Override
			protected void onReceived(ShopCardCategoryResponseModel model) {
				super.onReceived(model);
				received[0] = true;
			}
		};
		provider.requestData();
		waitFor(() -> received[0]);
		List<ShopCardCategoryModel> list = provider.getCategoryList();
		assertEquals(1, list.size());
		assertEquals(11, list.get(0).getIdx());
	}

	@Test
	public void anUnreachableServerIsAFailure() throws Exception {
		// Stopping the rule's server leaves nothing listening at the store's address, so the
		// request must end in onFailed.
		store.server.stop();
		final ThemeCategories provider = new ThemeCategories(context);
		provider.requestData();
		waitFor(() -> provider.received || provider.failure != null);
		assertNotNull(provider.failure);
		// A failed request leaves an empty category list, not null.
		assertEquals(0, provider.getCategoryList().size());
		// the failure clears the request flag
		assertTrue(provider.requestData());
	}

	@Test
	public void clicksAreCounted() throws Exception {
		StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, 105, context);
		// The sender reports in the background. The server counts reports per type name and item
		// id, so exactly one CONTENTS report for 105 is expected.
		waitFor(() -> store.server.getStatisticsCount("CONTENTS", 105) == 1);
		assertEquals(1, store.server.getStatisticsCount("CONTENTS", 105));
	}
}
