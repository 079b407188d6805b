/*
 * Checks the news card's feed display and article opening, its article web view's handling of new
 * windows, its teardown during an animation, and its category-list parsing. A local FeedServer
 * serves RSS items per path and is stopped after each test. Cards are registered through
 * CardManagerProxy and pointed at feed URLs with saveLocaleInfo, and started intents are read from
 * the activity's shadow.
 */
package com.cysanix.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.card.huffpostcard.HuffPostCardContext;
import com.cysanix.card.huffpostcard.HuffPostSquareMiniCard;
import com.cysanix.card.huffpostcard.activity.ItemWebViewActivity;
import com.cysanix.card.huffpostcard.model.CategoryInfo;
import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.cardviewer.server.FeedServer;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsCardTest {
	private Activity mActivity;
	private FeedServer mFeeds;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mFeeds = new FeedServer();
	}

	@After
	public void tearDown() {
		mFeeds.stop();
	}

	@Test
	public void miniCardShowsTheEditionsNewestArticleAndOpensIt() throws Exception {
		// The index feed gets two items timed 1000000 and 2000000, and the blog feed one item at
		// 3000000. Although the blog item is newest overall, the asserted title is the newer index
		// item, the first URL saved below.
		mFeeds.addItem("/feeds/index.xml", "Older story", "http://news.example/older", 1000000L);
		mFeeds.addItem("/feeds/index.xml", "Rain & sun", "http://news.example/rain", 2000000L);
		mFeeds.addItem("/feeds/blog.xml", "A blog post", "http://news.example/blog", 3000000L);
		String id = mActivity.getPackageName() + ":com.cysanix.card.huffpostcard.HuffPostCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		HuffPostCardContext card = (HuffPostCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);
		// The edition chosen in the card's settings (as LocaleSettingActivity returns it).
		card.saveLocaleInfo(new String[] { mFeeds.url("/feeds/index.xml"), mFeeds.url("/feeds/blog.xml"), "", "Test", "US" });

		MiniCard mini = card.getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		mini.onAttach(mActivity);
		FrameLayout screen = new FrameLayout(mActivity);
		mActivity.setContentView(screen);
		View view = mini.onCreateView(mActivity.getLayoutInflater(), screen, null);
		screen.addView(view);
		mini.update();
		final TextView title = (TextView) view.findViewById(R.id.tviewTitle);
		assertTrue(CfwTestSupport.await(() -> title.getText().length() > 0));
		// The ampersand reaches the title unescaped.
		assertEquals("Rain & sun", title.getText().toString());

		view.findViewById(R.id.iviewPicture).performClick();
		Intent article = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ItemWebViewActivity.class.getName(), article.getComponent().getClassName());
		// The article opens in ItemWebViewActivity with its link passed as the KEY_EXTRA_URL
		// extra.
		assertEquals("http://news.example/rain", article.getStringExtra("KEY_EXTRA_URL"));
	}

	@Test
	public void aLinkThatOpensANewWindowOpensInTheArticleView() {
		Intent intent = new Intent(mActivity, ItemWebViewActivity.class).putExtra("KEY_EXTRA_URL", "http://news.example/rain");
		WebView view = (WebView) Robolectric.buildActivity(ItemWebViewActivity.class, intent).setup().get().findViewById(R.id.wviewRssFeedItem);
		WebView.WebViewTransport transport = view.new WebViewTransport();
		// The chrome client accepts the new window by returning true and placing a WebView into
		// the transport carried by the message.
		assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, Message.obtain(new Handler(), 0, transport)));
		WebView window = transport.getWebView();
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://news.example/more");
		// A link loaded in the new window ends up loaded in the original article view instead.
		assertEquals("http://news.example/more", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void miniCardDestroyedWhileItsItemFadesOutDoesNotCrash() {
		String id = mActivity.getPackageName() + ":com.cysanix.card.huffpostcard.HuffPostCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		MiniCard mini = ((HuffPostCardContext) CardManagerProxy.getInstance().getCardContexts().get(id)).getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		mini.onAttach(mActivity);
		mini.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		// One feed keyed "feed" holds one item with no image and an empty last field.
		RssData feed = new RssData("feed");
		feed.addItem(new RssItem("Story", "http://news.example/story", null, 1000000L, ""));
		HashMap<String, RssData> feeds = new HashMap<String, RssData>();
		feeds.put("feed", feed);
		((HuffPostSquareMiniCard) mini).setRssItem(feeds);
		// the fade-out is still running: cancelling it ends it, and its end shows the item
		mini.onDestroy();
	}

	@Test
	public void storedCategoryListsKeepOrderAndHiddenEntries() {
		// Entries are separated by slashes and each holds an index and a flag. The entries "x,1"
		// and "99,1" are dropped, leaving three in their original order, the second of them
		// disabled.
		ArrayList<CategoryInfo> all = CardUtils.parseCategoryList("2,1/0,0/1,1/x,1/99,1", false, false);
		assertEquals(3, all.size());
		assertEquals(2, all.get(0).getIndex());
		assertFalse(all.get(1).isEnabled());
		// Serializing the parsed list gives back the three kept entries in the same order.
		assertEquals("2,1/0,0/1,1", CardUtils.toCategoryString(all));
		// With the last argument true, the same three-entry string yields only two entries.
		assertEquals(2, CardUtils.parseCategoryInfoList("2,1/0,0/1,1", false, true).size());
	}
}
