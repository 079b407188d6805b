/*
 * Exercises the store screen end to end against a per-test store server. open builds and starts
 * StoreMainActivity, then turns the main looper until the splash layout is gone, by which point
 * the tabs from the server are in place; the other store tests reuse it. Clicks on content are
 * checked through the statistics the server counts and the next activity Robolectric records as
 * started. The Top 100 test seeds the applied theme and the installed packages before it opens the
 * store.
 */
package com.cysanix.store;

import static com.cysanix.store.StoreServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cysanix.launcher.R;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.store.boxview.BoxViewInflater;
import com.cysanix.store.model.item.ShopBoxDetailObjectModel;
import com.cysanix.store.model.item.ShopThemeBoxModel;
import com.cysanix.store.model.item.ShopThemeContentModel;

import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The store screen from its start: tabs from the server, an item to its market page, search, gear. */
@RunWith(RobolectricTestRunner.class)
public class StoreMainActivityTest {

	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();

	/**
	 * Package-private so that the link, badge and wallpaper tests open the store the same way. If
	 * the splash never hides, waitFor still returns after 30 seconds and the caller gets the
	 * activity anyway.
	 */
	static StoreMainActivity open(Intent intent) throws Exception {
		ActivityController<StoreMainActivity> controller = Robolectric.buildActivity(StoreMainActivity.class, intent).setup();
		final StoreMainActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.shopSplashLayout).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void tabsLoadAndAnItemOpensItsStorePage() throws Exception {
		StoreMainActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), StoreMainActivity.class));
		// the launcher's store badge learns that the store was opened
		assertEquals("com.cysanix.store.intent.action.STORE_LAUNCHED",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		ViewGroup mainTabs = activity.findViewById(R.id.shopMainTabsLayout);
		// Three main tabs, with Theme checked by default when the intent carries no selection.
		assertEquals(3, mainTabs.getChildCount());
		RadioButton theme = mainTabs.getChildAt(0).findViewById(R.id.shopMainTabCaptionRadioButton);
		assertEquals("Theme", theme.getText().toString());
		assertTrue(theme.isChecked());
		assertEquals(6, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.shopMainViewPager)).getAdapter().getCount());

		// the featured page fills with the server's theme boxes; the first box opens its theme
		final ViewGroup content = activity.findViewById(R.id.shopContentRecommendationContentPane);
		waitFor(() -> content.getChildCount() > 0);
		// Clicking the first box must both report CONTENTS 101 to the server and start the market
		// page for sample1.
		content.getChildAt(0).performClick();
		waitFor(() -> store.server.getStatisticsCount("CONTENTS", 101) == 1);
		assertEquals(1, store.server.getStatisticsCount("CONTENTS", 101));
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(market);
		assertTrue(market.toUri(0), market.toUri(0).contains("com.cysanix.theme.sample1"));

		// the card tab shows the card page
		mainTabs.getChildAt(1).performClick();
		// The tab click alone switches the checked main tab; the card pane then loads its own page
		// from the server.
		assertTrue(((RadioButton) mainTabs.getChildAt(1).findViewById(R.id.shopMainTabCaptionRadioButton)).isChecked());
		final ViewGroup cards = activity.findViewById(R.id.shopContentCardContentPane);
		waitFor(() -> cards.getChildCount() > 0);
		cards.getChildAt(0).performClick();
		waitFor(() -> store.server.getStatisticsCount("CARDCONTENTS", 201) == 1);
		assertEquals(1, store.server.getStatisticsCount("CARDCONTENTS", 201));
		// Card clicks report under CARDCONTENTS rather than CONTENTS and start the card's market
		// page.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().toUri(0).contains("com.cysanix.card.sample1"));
	}

	@Test
	public void aHighlightBoxWithoutContentsIsStillShown() {
		// Builds a HIGHLIGHT box by hand with an empty contents list. The inflater must still
		// return a view, so this test needs no server and no activity.
		ShopBoxDetailObjectModel detail = new ShopBoxDetailObjectModel();
		detail.setBgOnlyFlag("N");
		ShopThemeBoxModel box = new ShopThemeBoxModel();
		box.setBoxTypeCode(ShopThemeBoxModel.BoxTypeCode.HIGHLIGHT);
		box.setThemeboxDetailObject(detail);
		box.setContentsList(new ArrayList<ShopThemeContentModel>());
		assertNotNull(BoxViewInflater.inflateThemeBox1View(box, RuntimeEnvironment.getApplication(), new LazyImageLoader()));
	}

	@Test
	public void searchAndGear() throws Exception {
		StoreMainActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), StoreMainActivity.class));
		Application app = RuntimeEnvironment.getApplication();

		// Search opens as a layout inside the activity, and submitting starts an activity whose
		// intent carries the keyword.
		activity.findViewById(R.id.shopActionBarSearchImageView).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shopSearchLayout).getVisibility());
		((EditText) activity.findViewById(R.id.shopSearchBarKeywordEditText)).setText("space");
		activity.findViewById(R.id.shopSearchBarSubmitImageView).performClick();
		Intent search = shadowOf(app).getNextStartedActivity();
		assertTrue(search.toUri(0), search.toUri(0).contains("space"));

		// Back closes the open search layout.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.shopSearchLayout).getVisibility());

		// The gear icon hands over to the launcher's theme settings by intent action.
		activity.findViewById(R.id.shopActionBarSettingImageView).performClick();
		assertEquals("com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
	}

	/**
	 * Returns the resource id that a state icon's drawable was created from, for column 0 to 2 of
	 * the list's child at index 1. Child 0 is the header, so index 1 is the first row of themes,
	 * with three themes per row.
	 */
	private static int stateIcon(ListView list, int column) {
		int[] ids = { R.id.shopContentTop100Item1View, R.id.shopContentTop100Item2View, R.id.shopContentTop100Item3View };
		ImageView icon = list.getChildAt(1).findViewById(ids[column]).findViewById(R.id.shopContentTop100ItemStateImageView);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void top100MarksInstalledAndAppliedThemes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The applied theme is stored under the preference key "theme" as ThemeInfo's flattened
		// string, the form the store is expected to read back.
		ThemeInfo applied = new ThemeInfo();
		applied.packageName = "com.cysanix.theme.sample1";
		ResourceManager.getSharedPreferences(app).edit().putString("theme", applied.flattenToString()).commit();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.cysanix.theme.sample2";
		// Only sample2 is installed at this point; sample3 stays absent until later in the test.
		shadowOf(app.getPackageManager()).installPackage(installed);

		StoreMainActivity activity = open(new Intent(app, StoreMainActivity.class)
				.putExtra("com.cysanix.store.KEY_INTENT_SELECT_B2SHOP", "b2shop://theme#2"));
		final ListView list = activity.findViewById(R.id.shopContentTop100MainListView);
		// the header and footer are there at once; the first row of themes comes with the server's answer
		waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.shopContentTop100Item1View) != null);
		// Here sample1 is applied, sample2 is installed but not applied, and the third theme is
		// neither. That gives, column by column, the apply thumbnail, the apply selector and the
		// download selector.
		assertEquals(R.drawable.shop_thumbnail_apply, stateIcon(list, 0));
		assertEquals(R.drawable.shop_selector_top100_state_apply, stateIcon(list, 1));
		assertEquals(R.drawable.shop_selector_top100_state_download, stateIcon(list, 2));

		// a theme installed while the store is open is marked at once
		PackageInfo added = new PackageInfo();
		added.packageName = "com.cysanix.theme.sample3";
		shadowOf(app.getPackageManager()).installPackage(added);
		// The store hears of the new package through this broadcast, and idling the main looper
		// delivers it. Measure and layout then make the list rebind its rows, so the third column
		// shows the apply state.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.cysanix.theme.sample3")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		assertEquals(R.drawable.shop_selector_top100_state_apply, stateIcon(list, 2));
	}
}
