package com.cysanix.cardviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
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
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.fragment.contents.crop.CropHelper;
import com.cysanix.cardviewer.fragment.contents.crop.CropImagesView;
import com.cysanix.cardviewer.fragment.contents.crop.CropWallpaper;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.json.JSONArray;
import org.json.JSONObject;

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

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		// the homes' store and the pages of the previous test's application
		java.lang.reflect.Field store = CardContractManager.class.getDeclaredField("sInstance");
		store.setAccessible(true);
		store.set(null, null);
		PageController.getInstance().clear();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.notes";
		app.activityInfo.name = "com.example.notes.Main";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.example.notes";
		app.nonLocalizedLabel = "Notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAppLinkIsAddedToTheHome() {
		mActivity.findViewById(R.id.home_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.findViewById(R.id.contents_add_applink).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GridView apps = (GridView) mActivity.findViewById(R.id.contents_app_listview);
		View cell = apps.getAdapter().getView(0, null, apps);
		apps.performItemClick(cell, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<CardItem> cards = CardContractManager.getInstance().getCardList(PageController.getInstance().getHomeId(), null);
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).getCardId().contains("com.cysanix.card.app.AppCardContext"));
		assertNotNull(mActivity.findViewById(R.id.home_listview).findViewWithTag(cards.get(0).getCardId()));
	}

	private void openAddMenuItem(int id) {
		mActivity.findViewById(R.id.home_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static java.util.HashMap<String, Object> metaInfo(CardItem card) {
		return CardManagerProxy.getInstance().getCardContexts().get(card.getCardId()).getMetaInfo();
	}

	private ArrayList<CardItem> homeCards() {
		return CardContractManager.getInstance().getCardList(PageController.getInstance().getHomeId(), null);
	}

	@Test
	public void aCatalogueCardOpensItsStorePage() throws Exception {
		CardViewerServer server = new CardViewerServer();
		try {
			GlobalSettingManager.getInstance().setValue("dev_http_server_url", server.getBaseUrl());
			server.addCategory(new JSONObject().put("idx", 2).put("title", "날씨").put("title_en", "Weather"));
			JSONObject card = new JSONObject().put("package_name", "com.example.radarcard").put("version_code", "3")
					.put("title_en", "Rain radar").put("category_en", "Weather");
			server.addCatalogueBox(2, new JSONObject().put("box_type", "1").put("title_en", "New").put("app_list", new JSONArray().put(card)));
			openAddMenuItem(R.id.contents_add_card);

			final ListView[] list = new ListView[1];
			assertTrue(CfwTestSupport.await(() -> (list[0] = (ListView) mActivity.findViewById(R.id.card_type1_list)) != null
					&& list[0].getAdapter() != null));
			ViewGroup box = (ViewGroup) list[0].getAdapter().getView(0, null, list[0]);
			TextView row = (TextView) box.getChildAt(1);
			assertEquals("Rain radar - Weather (INSTALLABLE)", row.getText().toString());
			row.performClick();
			Intent store = shadowOf(mActivity).getNextStartedActivity();
			assertEquals("market://details?id=com.example.radarcard", store.getDataString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aWebPageIsAddedToTheHome() throws Exception {
		openAddMenuItem(R.id.contents_add_internet);
		assertTrue(CfwTestSupport.await(() -> mActivity.findViewById(R.id.setting_url_edittext) != null));
		EditText title = (EditText) mActivity.findViewById(R.id.setting_title_edittext);
		EditText url = (EditText) mActivity.findViewById(R.id.setting_url_edittext);
		title.requestFocus();
		title.setText("News");
		url.requestFocus();
		url.setText("news.example.org");
		mActivity.findViewById(R.id.setting_set_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<CardItem> cards = homeCards();
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).getCardId(), cards.get(0).getCardId().contains("WebViewCardContext:news.example.org0"));
		assertEquals("http://news.example.org", metaInfo(cards.get(0)).get("url"));
		assertNotNull(mActivity.findViewById(R.id.home_listview).findViewWithTag(cards.get(0).getCardId()));
	}

	/** Runs the main looper's tasks one at a time while the clock moves on: the crop view zooms over time. */
	private static boolean awaitStepping(CfwTestSupport.Condition condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			if (condition.met()) return true;
			if (looper.isIdle()) Thread.sleep(10);
			else looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop and the filter draw real pixels
	public void aPickedPhotoIsCroppedFilteredAndAddedToTheHome() throws Exception {
		File picked = new File(mActivity.getCacheDir(), "picked.png");
		Bitmap photo = Bitmap.createBitmap(150, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CropHelper.sInstance = null;
		openAddMenuItem(R.id.contents_add_photo);
		ShadowActivity host = shadowOf(mActivity);
		Intent pick = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();

		Intent cropIntent = host.getNextStartedActivityForResult().intent;
		final CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, cropIntent).setup().get();
		assertTrue(awaitStepping(() -> ((CropImagesView) crop.findViewById(R.id.image)).mHighlightViews.size() == 1));
		ViewGroup filters = (ViewGroup) crop.findViewById(R.id.filter_list);
		filters.getChildAt(16).performClick(); // sepia
		final View progress = crop.findViewById(R.id.progress_layout);
		assertTrue(awaitStepping(() -> progress.getVisibility() == View.GONE));
		crop.findViewById(R.id.save).performClick();
		assertTrue(awaitStepping(() -> crop.isFinishing()));
		ShadowActivity cropShadow = shadowOf(crop);
		host.receiveResult(cropIntent, cropShadow.getResultCode(), cropShadow.getResultIntent());

		final ArrayList<CardItem> cards = homeCards();
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).getCardId().contains("ImageCardContext"));
		Bitmap card = BitmapFactory.decodeFile(Uri.parse((String) metaInfo(cards.get(0)).get("image_uri")).getPath());
		// the one-screen frame's shape, filled with the picture
		assertEquals(CropWallpaper.HMODE_ASPECTY, (float) card.getHeight() / card.getWidth(), 0.02f);
		int pixel = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		assertTrue(awaitStepping(() -> mActivity.findViewById(R.id.home_listview).findViewWithTag(cards.get(0).getCardId()) != null));
	}
}
