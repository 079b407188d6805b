/*
 * Drives the smart page UI against the local server. Before each test, MainActivity is opened and
 * the test waits for the contents layout request and for the first content row to be built. open
 * finds a row by its text, clicks it or its parent, and checks which activity the started intent
 * names. It then builds that activity from the intent, so the test can check the URL its web view
 * loaded. Other tests compose content boxes straight from JSON, check the cache file after a
 * failed compose, and bind a photo card and a recycled list row again.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.data.DataComposer;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItemExternalLink;
import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;
import com.lanritro.smartpage.dataframework.util.CacheUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.activity.ContentDetailActivity;
import com.lanritro.smartpage.viewer.activity.MainActivity;
import com.lanritro.smartpage.viewer.activity.NewsDetailActivity;
import com.lanritro.smartpage.viewer.adapter.CardBoxAdapter;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType2Card;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentCardsTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private Activity main;
	private ListView list;

	@Before
	public void openSmartPage() throws Exception {
		// setup() takes the activity through create, start and resume, so the page sends its
		// requests.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.smartpage_listview);
		SmartPageTestRule.waitForRequest(rule.server, "GET /spapi/contents/getContentsLayout");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each pass moves the clock 100 ms; with the choreographer paused by the rule,
				// rows are built only as time moves.
				SmartPageTestRule.advance(java.time.Duration.ofMillis(100));
				return SmartPageTestRule.findText(list, "Picks for you 1") != null;
			}
		});
	}

	/** Clicks the row showing text and returns the page it opened, shown with the intent. */
	private <T extends Activity> T open(String text, Class<T> page) {
		TextView row = SmartPageTestRule.findText(list, text);
		assertNotNull(text, row);
		(row.hasOnClickListeners() ? row : (View) row.getParent()).performClick();
		// Robolectric only records the started intent, so the page is built from that intent by
		// hand below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	@Test
	public void newsRankingCardOpensTheArticle() throws Exception {
		// the ranking box lists the server's political headlines, numbered by rank
		ContentDetailActivity detail = open("2. sisa headline 2", ContentDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.news_webview);
		// The ranking row for rank 2 opens the article under the server's /news/sisa path.
		assertEquals(rule.server.getBaseUrl() + "/news/sisa/2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void newsDetailShowsTheLinkItIsGiven() throws Exception {
		String url = rule.server.getBaseUrl() + "/news/ent/3";
		// Built directly with the URL extra, without clicking a card.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra(NewsDetailActivity.ARG_URL, url).putExtra("show_header", true)).setup().get();
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.news_webview)).getLastLoadedUrl());
	}

	@Test
	public void contentBoxesAreComposedWithoutANewsFeed() {
		DataComposer composer = new DataComposer(main);
		// With no news feed at all, the single CTSPVD0002 box must still compose.
		composer.setRawNew(null);
		ResContentsObj contents = new ResContentsObj();
		contents.result = new JsonObject();
		// Content boxes are keyed by the current locale, so the box list is stored under that key.
		contents.result.add(Utils.getCurrentLocale(), JsonParser.parseString("[{\"type\":\"CTSPVD0002\"}]"));
		composer.setRawContents(contents);
		assertEquals(1, composer.composeContents().getContents().size());
	}

	@Test
	public void failedComposeKeepsTheCachedContents() {
		DataComposer composer = new DataComposer(main);
		ResContentsObj contents = new ResContentsObj();
		contents.result = new JsonObject();
		contents.result.add(Utils.getCurrentLocale(), JsonParser.parseString("[{\"type\":\"CTSPVD0002\"}]"));
		composer.setRawContents(contents);
		// This compose yields one box, and that one-box result is what the cache file must still
		// hold at the end.
		composer.composeContents();
		// a news box without its news ID cannot be composed
		contents.result.add(Utils.getCurrentLocale(), JsonParser.parseString("[{\"type\":\"CTSPVD0001\"},{\"type\":\"CTSPVD0002\"}]"));
		// This compose fails on the news box, and the cache file must keep the earlier one-box
		// result.
		composer.composeContents();
		ContentsDataCollection cached = (ContentsDataCollection) FileUtil.loadObjectFromFile(CacheUtil.getInstance(main).getCacheFilePath());
		assertEquals(1, cached.getContents().size());
	}

	@Test
	public void contentCardOpensTheContent() throws Exception {
		ContentDetailActivity detail = open("Picks for you 1", ContentDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.news_webview);
		// The first content card opens its content URL, /contents/2/1 on the local server.
		assertEquals(rule.server.getBaseUrl() + "/contents/2/1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void storeLinkWithoutAStoreAppLeavesTheContentOpen() throws Exception {
		ContentDetailActivity detail = open("Picks for you 1", ContentDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.news_webview);
		// no app on this device opens market: links
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.app");
		assertFalse(detail.isFinishing());
	}

	@Test
	public void photoCardWithAnEmptyPlaceIsBoundAgain() throws Exception {
		ContentsTemplateItem photo = new ContentsTemplateItem();
		photo.setTitle("Photo");
		photo.setIsApp("n");
		photo.setExternalLink(new ContentsTemplateItemExternalLink());
		photo.getExternalLink().setContentsURL(rule.server.getBaseUrl() + "/contents/2/1");
		ContentType2Card card = new ContentType2Card(main);
		// The first slot of the data is null, and getView is called twice so the card is bound a
		// second time.
		card.setData(new ArrayList<>(Arrays.asList(null, photo)));
		card.getView();
		// the list binds the card again when it comes back on screen
		assertNotNull(card.getView());
	}

	@Test
	public void recycledRowOfABoxWithoutCardsShowsNoOtherCards() throws Exception {
		CardBox titled = new CardBox(main);
		titled.setTitleCard("Title", "title");
		// Row 0 is a box with a title card, and row 1 is a new box with no cards.
		CardBoxAdapter adapter = new CardBoxAdapter(main, new ArrayList<>(Arrays.asList(titled, new CardBox(main))));
		// The view built for row 0 is passed back as convertView for row 1, so the recycled row
		// must be emptied of the title card's views.
		View row = adapter.getView(0, null, list);
		assertEquals(0, ((ViewGroup) adapter.getView(1, row, list)).getChildCount());
	}
}
