/*
 * Robolectric tests of the home's "+" menu, checking what each path adds to the home. Before each
 * test, setUp starts a fresh CardViewerServer, registers one launcher app named "Notes" with the
 * package manager and builds MainActivity; tearDown stops the server. Every test opens "+" and one
 * menu item, idling the main looper after each click. addedCard then picks out the one home card
 * that CardDataHelper.isInnerCard accepts, and openCatalogue seeds the server with a category (and
 * a box when given cards) before opening the catalogue. The photo tests run CropWallpaper through
 * awaitStepping, which advances the clock one task at a time because the crop view zooms over
 * time.
 */
package com.cysanix.cardviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.fragment.contents.crop.CropHelper;
import com.cysanix.cardviewer.fragment.contents.crop.CropImagesView;
import com.cysanix.cardviewer.fragment.contents.crop.CropWallpaper;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding content to a home: "+" -> a catalogue card, an app link, a web page or a photo. */
@RunWith(RobolectricTestRunner.class)
public class AddContentTest {
	private MainActivity mActivity;
	/**
	 * Created anew by setUp for each test and stopped in tearDown.
	 */
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		// Both activityInfo.packageName and its applicationInfo's packageName are set; this entry
		// is what the app grid shows at position 0.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.notes";
		app.activityInfo.name = "com.example.notes.Main";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.example.notes";
		app.nonLocalizedLabel = "Notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Registered for the MAIN/LAUNCHER intent before the activity is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the activity posted while starting, so the home is in place before a test
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAppLinkIsAddedToTheHome() {
		mActivity.findViewById(R.id.home_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.findViewById(R.id.contents_add_applink).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GridView apps = (GridView) mActivity.findViewById(R.id.contents_app_listview);
		// Builds the grid cell at position 0 with no view to recycle; performItemClick with that
		// view, position 0 and id 0 fires the grid's item listener as a tap would.
		View cell = apps.getAdapter().getView(0, null, apps);
		apps.performItemClick(cell, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// addedCard fails unless exactly one inner card is on the home.
		CardItem card = addedCard();
		assertTrue(card.getCardId().contains("com.cysanix.card.app.AppCardContext"));
		assertNotNull(mActivity.findViewById(R.id.home_listview).findViewWithTag(card.getCardId()));
	}

	@Test
	public void twoAppsWhoseNamesEndAlikeAreBothAdded() {
		// A second launcher app whose package and activity names end in ".notes" and
		// ".notes.Main", the same endings as the app from setUp.
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.other.notes";
		other.activityInfo.name = "org.other.notes.Main";
		other.activityInfo.applicationInfo = new ApplicationInfo();
		other.activityInfo.applicationInfo.packageName = "org.other.notes";
		other.nonLocalizedLabel = "Other notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(launcher, other);
		// Each pass opens "+" and the app grid again, then taps position 0 on the first pass and
		// position 1 on the second.
		for (int position = 0; position < 2; position++) {
			openAddMenuItem(R.id.contents_add_applink);
			GridView apps = (GridView) mActivity.findViewById(R.id.contents_app_listview);
			apps.performItemClick(apps.getAdapter().getView(position, null, apps), position, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int added = 0;
		for (CardItem card : homeCards()) {
			added += CardDataHelper.isInnerCard(card.getCardId()) ? 1 : 0;
		}
		// Two inner cards mean neither app was taken for the other and dropped.
		assertEquals(2, added);
	}

	/**
	 * Idles the main looper after each click so the views that click posts exist before the next
	 * findViewById.
	 */
	private void openAddMenuItem(int id) {
		mActivity.findViewById(R.id.home_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static java.util.HashMap<String, Object> metaInfo(CardItem card) {
		// Looks the card's context up by card id; if none is registered, get returns null and
		// getMetaInfo throws.
		return CardManagerProxy.getInstance().getCardContexts().get(card.getCardId()).getMetaInfo();
	}

	private ArrayList<CardItem> homeCards() {
		// Cards of the current home; the second argument is passed as null.
		return CardContractManager.getInstance().getCardList(PageController.getInstance().getHomeId(), null);
	}

	/** The one card added to the home, beside the installed cards that the viewer puts on it. */
	private CardItem addedCard() {
		ArrayList<CardItem> added = new ArrayList<CardItem>();
		for (CardItem card : homeCards()) {
			// Keeps only inner cards, so the installed cards the viewer puts on the home do not
			// count.
			if (CardDataHelper.isInnerCard(card.getCardId())) {
				added.add(card);
			}
		}
		assertEquals(1, added.size());
		return added.get(0);
	}

	private static JSONObject catalogueCard(String packageName, String title) throws Exception {
		// version_code is a string, "3"; title_en and category_en make up the row text, for
		// example "Rain radar - Weather (INSTALLABLE)".
		return new JSONObject().put("package_name", packageName).put("version_code", "3").put("title_en", title).put("category_en", "Weather");
	}

	/** Opens the catalogue with one category holding a box of the cards (no box without cards); its list once the page shows. */
	private ListView openCatalogue(int categoryIdx, JSONObject... cards) throws Exception {
		// The category is always added; a box is added only when cards are given, so
		// openCatalogue(2) yields an empty category.
		mServer.addCategory(new JSONObject().put("idx", categoryIdx).put("title", "날씨").put("title_en", "Weather"));
		if (cards.length > 0) {
			mServer.addCatalogueBox(categoryIdx, new JSONObject().put("box_type", "1").put("title_en", "New").put("app_list", new JSONArray(cards)));
		}
		openAddMenuItem(R.id.contents_add_card);
		// A one-element array lets the lambda keep the list it found.
		final ListView[] list = new ListView[1];
		// Done when the list exists and either has an adapter (boxes arrived) or the
		// empty-category message view exists; for an empty category the returned list may have no
		// adapter.
		assertTrue(CfwTestSupport.await(() -> (list[0] = (ListView) mActivity.findViewById(R.id.card_type1_list)) != null
				&& (list[0].getAdapter() != null || mActivity.findViewById(R.id.card_no_exist_desc) != null)));
		return list[0];
	}

	private static ViewGroup firstBox(ListView list) {
		// Position 0 is the first box; its child 0 is not a card row, so rows start at child 1,
		// which is why the tests count 1 + cards.
		return (ViewGroup) list.getAdapter().getView(0, null, list);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aCatalogueCardOpensItsStorePage() throws Exception {
		// Category 2 with one card; child 1 of the box is that card's row.
		ViewGroup box = firstBox(openCatalogue(2, catalogueCard("com.example.radarcard", "Rain radar")));
		TextView row = (TextView) box.getChildAt(1);
		assertEquals("Rain radar - Weather (INSTALLABLE)", row.getText().toString());
		row.performClick();
		Intent store = shadowOf(mActivity).getNextStartedActivity();
		// The tap opens a market details URI whose id is the card's package name.
		assertEquals("market://details?id=com.example.radarcard", store.getDataString());
	}

	@Test
	public void theRecommendedCategoryLeavesOutInstalledCards() throws Exception {
		// The installed package has versionCode 3, the same as the catalogue entry's "3".
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.clockcard";
		installed.versionCode = 3;
		shadowOf(mActivity.getPackageManager()).installPackage(installed);
		ViewGroup box = firstBox(openCatalogue(1, catalogueCard("com.example.clockcard", "Clock"), catalogueCard("com.example.radarcard", "Rain radar")));
		// Two children, the leading child and a single row: the installed clock card is left out
		// of category 1.
		assertEquals(2, box.getChildCount());
		assertEquals("Rain radar - Weather (INSTALLABLE)", ((TextView) box.getChildAt(1)).getText().toString());
	}

	@Test
	public void moreLoadsTheNextPageOfAListCategory() throws Exception {
		// One more card than a page holds, so exactly one card lies on the second page.
		JSONObject[] cards = new JSONObject[CardViewerServer.CATALOGUE_PAGE_SIZE + 1];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = catalogueCard("com.example.card" + i, "Card " + i);
		}
		final ListView list = openCatalogue(1, cards);
		// The first page shows only a full page: if CATALOGUE_PAGE_SIZE were 10, 11 children
		// before "more" and 12 after.
		assertEquals(1 + CardViewerServer.CATALOGUE_PAGE_SIZE, firstBox(list).getChildCount());
		// Adapter position 1, right after the single box, gives the footer that holds the "more"
		// button.
		View footer = list.getAdapter().getView(1, null, list);
		footer.findViewById(R.id.card_more).performClick();
		assertTrue(CfwTestSupport.await(() -> firstBox(list).getChildCount() == 1 + cards.length));
		// The footer is removed once the last page is in.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void anEmptyCategorySaysSo() throws Exception {
		// No box is added, so the list is hidden and the empty-category message shows instead.
		ListView list = openCatalogue(2);
		assertEquals(View.GONE, list.getVisibility());
		TextView message = (TextView) mActivity.findViewById(R.id.card_no_exist_desc);
		assertEquals(mActivity.getString(R.string.home_contents_card_no_data), message.getText().toString());
	}

	@Test
	public void retryOnAnEmptyCategoryShowsItsFirstPage() throws Exception {
		final ListView list = openCatalogue(2);
		// The box is added only after the empty result is shown, so the data can only appear
		// through the retry.
		mServer.addCatalogueBox(2, new JSONObject().put("box_type", "1").put("title_en", "New").put("app_list", new JSONArray().put(catalogueCard("com.example.radarcard", "Rain radar"))));
		// Moves the main looper's clock on by one second and runs what falls due before the retry
		// is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mActivity.findViewById(R.id.card_no_exist_more).performClick();
		// The retry fetches the first page again; the list gets its adapter once that page
		// arrives.
		assertTrue(CfwTestSupport.await(() -> list.getAdapter() != null));
		assertEquals("Rain radar - Weather (INSTALLABLE)", ((TextView) firstBox(list).getChildAt(1)).getText().toString());
	}

	@Test
	public void aWebPageIsAddedToTheHome() throws Exception {
		openAddMenuItem(R.id.contents_add_internet);
		assertTrue(CfwTestSupport.await(() -> mActivity.findViewById(R.id.setting_url_edittext) != null));
		EditText title = (EditText) mActivity.findViewById(R.id.setting_title_edittext);
		EditText url = (EditText) mActivity.findViewById(R.id.setting_url_edittext);
		View set = mActivity.findViewById(R.id.setting_set_btn);
		// Each field is focused before its text is set, as a user would type it.
		title.requestFocus();
		title.setText("News");
		assertEquals(View.GONE, set.getVisibility()); // Set waits for both the title and the address
		url.requestFocus();
		// The address is typed without a scheme.
		url.setText("news.example.org");
		assertEquals(View.VISIBLE, set.getVisibility());
		set.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		CardItem card = addedCard();
		// The card id holds the typed address followed by "0"; the id is the failure message.
		assertTrue(card.getCardId(), card.getCardId().contains("WebViewCardContext:news.example.org0"));
		assertEquals("http://news.example.org", metaInfo(card).get("url"));
		assertNotNull(mActivity.findViewById(R.id.home_listview).findViewWithTag(card.getCardId()));
	}

	/** Runs the main looper's tasks one at a time while the clock moves on: the crop view zooms over time. */
	private static boolean awaitStepping(CfwTestSupport.Condition condition) throws InterruptedException {
		// Unlike CfwTestSupport.await, this runs the looper itself and moves the system clock, so
		// time-based work on the main thread makes progress.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives up after ten seconds of wall-clock time and returns false; callers wrap it in
		// assertTrue.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			if (condition.met()) return true;
			// When the looper has nothing due, sleeping gives other threads time to post work;
			// otherwise exactly one task runs per pass.
			if (looper.isIdle()) Thread.sleep(10);
			else looper.runOneTask();
			// Each pass moves the clock 5 ms, so a zoom due 500 ms later takes about a hundred
			// passes.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
		return false;
	}

	@Test
	public void aRecommendedSiteFillsTitleAndAddress() throws Exception {
		openAddMenuItem(R.id.contents_add_internet);
		final ListView[] sites = new ListView[1];
		// The recommended sites load asynchronously, so this waits for both the list and its
		// adapter.
		assertTrue(CfwTestSupport.await(() -> (sites[0] = (ListView) mActivity.findViewById(R.id.setting_tab_content_recomment)) != null
				&& sites[0].getAdapter() != null));
		// Taps the first recommended site, which fills both fields.
		sites[0].performItemClick(sites[0].getAdapter().getView(0, null, sites[0]), 0, 0);
		assertEquals("Wikipedia", ((EditText) mActivity.findViewById(R.id.setting_title_edittext)).getText().toString());
		assertEquals("https://en.m.wikipedia.org", ((EditText) mActivity.findViewById(R.id.setting_url_edittext)).getText().toString());
		// With both fields filled, the Set button shows.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.setting_set_btn).getVisibility());
	}

	/** A tall blue picture, as the picker hands it in. */
	private Uri pickedPicture() throws Exception {
		File picked = new File(mActivity.getCacheDir(), "picked.png");
		// 150 wide and 300 tall: twice as tall as wide, with a single colour so the centre pixel
		// is predictable.
		Bitmap photo = Bitmap.createBitmap(150, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(picked);
	}

	/** Runs the crop screen: the filter of that place in the row, then Save; the crop screen's result. */
	private static ShadowActivity cropWithFilter(Intent cropIntent, int filter) throws Exception {
		final CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, cropIntent).setup().get();
		// Waits until the crop view has its single highlight, read straight from its
		// mHighlightViews field.
		assertTrue(awaitStepping(() -> ((CropImagesView) crop.findViewById(R.id.image)).mHighlightViews.size() == 1));
		((ViewGroup) crop.findViewById(R.id.filter_list)).getChildAt(filter).performClick();
		final View progress = crop.findViewById(R.id.progress_layout);
		// The progress layout goes back to GONE once the filter has been applied.
		assertTrue(awaitStepping(() -> progress.getVisibility() == View.GONE));
		crop.findViewById(R.id.save).performClick();
		// A finishing crop screen has set its result, which the returned shadow exposes.
		assertTrue(awaitStepping(() -> crop.isFinishing()));
		return shadowOf(crop);
	}

	private static Bitmap savedPicture(String uri) {
		// Takes the file path from the URI and decodes it; decodeFile returns null if nothing can
		// be decoded.
		return BitmapFactory.decodeFile(Uri.parse(uri).getPath());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop and the filter draw real pixels
	public void aPickedPhotoIsCroppedFilteredAndAddedToTheHome() throws Exception {
		// Clears the crop helper's static instance so this test's flow starts from a fresh helper.
		CropHelper.sInstance = null;
		openAddMenuItem(R.id.contents_add_photo);
		ShadowActivity host = shadowOf(mActivity);
		// The photo item starts a picker for a result; its intent must be ACTION_GET_CONTENT.
		Intent pick = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the picker's result back with the test picture's file URI as data.
		host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedPicture()));
		// Idling lets the home act on that result and start the crop screen for a result.
		shadowOf(Looper.getMainLooper()).idle();

		Intent cropIntent = host.getNextStartedActivityForResult().intent;
		ShadowActivity crop = cropWithFilter(cropIntent, 16); // sepia, through the filter pipeline
		// Passes the crop screen's result code and intent back to the home, which adds the image
		// card.
		host.receiveResult(cropIntent, crop.getResultCode(), crop.getResultIntent());

		final CardItem added = addedCard();
		assertTrue(added.getCardId().contains("ImageCardContext"));
		// The card's metadata holds the saved picture's URI under image_uri.
		Bitmap card = savedPicture((String) metaInfo(added).get("image_uri"));
		// the one-screen frame's shape, filled with the picture
		assertEquals(CropWallpaper.HMODE_ASPECTY, (float) card.getHeight() / card.getWidth(), 0.02f);
		int pixel = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
		// The centre pixel must be strongly blue (over 200) with little red (under 50); the hex
		// value is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		// The tile appears only after the home has rebuilt, so this keeps stepping the looper
		// until it does.
		assertTrue(awaitStepping(() -> mActivity.findViewById(R.id.home_listview).findViewWithTag(added.getCardId()) != null));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anOverlayFilterIsDrawnIntoTheSavedPicture() throws Exception {
		// Builds the crop intent directly with the picture, its type and home_id 1, without the
		// add menu.
		Intent cropIntent = new Intent(mActivity, CropWallpaper.class).setDataAndType(pickedPicture(), "image/*").putExtra("home_id", 1L);
		Intent result = cropWithFilter(cropIntent, 3).getResultIntent(); // the dark veil
		// The result intent carries the saved picture's URI under CropHelper.ARG_IMAGE_URI.
		Bitmap saved = savedPicture(result.getStringExtra(CropHelper.ARG_IMAGE_URI));
		int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// The picture started at full blue (255); a value strictly between 100 and 160 shows the
		// overlay was drawn into the saved pixels and neither left the blue at full strength nor
		// took most of it away.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 100 && Color.blue(pixel) < 160);
	}
}
