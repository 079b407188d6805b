/*
 * Covers the web view card's mini and full views, its mini-card update broadcast, and its web
 * clients' handling of phone links and new windows. setUp resets the singletons, replaces the
 * paused AsyncTask executor, and registers a card whose url and title metas name one page.
 * tearDown restores the default executor. Loaded URLs, started intents, clipboard contents and
 * sent broadcasts are all read from Robolectric shadows.
 */
package com.cysanix.card;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.card.webview.SettingActivity;
import com.cysanix.card.webview.WebViewCardContext;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCardTest {
	private Activity mActivity;
	private CardContext mCard;
	private CardContext mShownFullCard;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		// The card starts fetching the recommended sites' favicons; tests leave the outside sites alone.
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The url and title metas become the page the card shows and the title it displays.
		HashMap<String, Object> metas = new HashMap<String, Object>();
		metas.put("url", "https://en.m.wikipedia.org/wiki/Card");
		metas.put("title", "Card");
		String id = mActivity.getPackageName() + ":com.cysanix.card.webview.WebViewCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, metas));
		mCard = CardManagerProxy.getInstance().getCardContexts().get(id);
	}

	@After
	public void tearDown() {
		// Passing null restores the default executor, so later test classes run their AsyncTasks
		// again.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void miniCardShowsThePageAndOpensTheFullCard() {
		MiniCard mini = mCard.getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		// The callback records the card handed to onShowFullCard; the later assertSame checks it
		// is this same context object.
		mini.setCallback(new MiniCard.Callback() {
			@Override
			public void onShowFullCard(CardContext c) {
				mShownFullCard = c;
			}
		});
		mini.onAttach(mActivity);
		View view = mini.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		assertEquals("Card", ((TextView) view.findViewById(R.id.mini_title)).getText().toString());
		assertEquals("https://en.m.wikipedia.org/wiki/Card", ((TextView) view.findViewById(R.id.mini_url)).getText().toString());
		view.findViewById(R.id.mini_card_container).performClick();
		assertSame(mCard, mShownFullCard);
	}

	@Test
	public void fullCardLoadsTheSiteCopiesItsAddressAndOpensTheSiteChoice() {
		FullCard full = mCard.getFullCard();
		full.onAttach(mActivity);
		FrameLayout parent = new FrameLayout(mActivity);
		View view = full.onCreateView(mActivity.getLayoutInflater(), parent, null);
		// The WebView is the first child of the full_web container.
		WebView web = (WebView) ((ViewGroup) view.findViewById(R.id.full_web)).getChildAt(0);
		assertEquals("https://en.m.wikipedia.org/wiki/Card", shadowOf(web).getLastLoadedUrl());

		view.findViewById(R.id.btn_url_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button places the page URL as the first item of the primary clip.
		assertEquals("https://en.m.wikipedia.org/wiki/Card", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		view.findViewById(R.id.btn_setting).performClick();
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		// The setting button starts SettingActivity and passes the card's title as the title
		// extra.
		assertEquals("Card", started.getStringExtra("title"));
	}

	@Test
	public void aNewCardsFullCardOpensTheDefaultSite() {
		// Index 2 with no metas gives a new card, whose full card loads its default site instead
		// of a stored page.
		String id = mActivity.getPackageName() + ":com.cysanix.card.webview.WebViewCardContext:2";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		FullCard full = CardManagerProxy.getInstance().getCardContexts().get(id).getFullCard();
		full.onAttach(mActivity);
		View view = full.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		WebView web = (WebView) ((ViewGroup) view.findViewById(R.id.full_web)).getChildAt(0);
		assertEquals("http://m.naver.com", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aReloadedCardAnswersAMiniCardUpdateOnceAndARemovedOneNoMore() {
		// Loading the same id again and then sending one update broadcast must yield exactly one
		// show-card broadcast. After removal it must yield none.
		assertTrue(CardManagerProxy.getInstance().loadCardContext(mCard.getId()));
		assertEquals(1, shownCardsOnMiniCardUpdate());
		assertTrue(CardManagerProxy.getInstance().removeCardContext(mCard.getId()));
		assertEquals(0, shownCardsOnMiniCardUpdate());
	}

	/**
	 * Clears recorded broadcasts, sends the update action, idles the main looper so the receivers
	 * run, then counts the SHOW_CARD broadcasts sent in answer.
	 */
	private int shownCardsOnMiniCardUpdate() {
		shadowOf(mActivity.getApplication()).clearBroadcastIntents();
		mActivity.sendBroadcast(new Intent(WebViewCardContext.ACTION_UPDATE_MINICARD));
		shadowOf(Looper.getMainLooper()).idle();
		int shown = 0;
		for (Intent sent : shadowOf(mActivity.getApplication()).getBroadcastIntents())
			if ("com.cysanix.cardviewer.SHOW_CARD".equals(sent.getAction())) shown++;
		return shown;
	}

	@Test
	public void aPhoneLinkWithNoDialerLeavesTheFullCardOpen() {
		FullCard full = mCard.getFullCard();
		full.onAttach(mActivity);
		View view = full.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		WebView web = (WebView) ((ViewGroup) view.findViewById(R.id.full_web)).getChildAt(0);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent.
		// The tel link therefore cannot be opened, and the client must still return true without
		// throwing.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0123456789"));
	}

	@Test
	public void aLinkThatOpensANewWindowOpensInTheFullCard() {
		FullCard full = mCard.getFullCard();
		full.onAttach(mActivity);
		View view = full.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		WebView web = (WebView) ((ViewGroup) view.findViewById(R.id.full_web)).getChildAt(0);
		WebView.WebViewTransport transport = web.new WebViewTransport();
		// As in the news card's article view, the chrome client accepts the new window and hands
		// out a WebView through the transport.
		assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(), 0, transport)));
		WebView window = transport.getWebView();
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://en.m.wikipedia.org/wiki/Window");
		// A link opened in the new window is loaded by the full card's own WebView.
		assertEquals("https://en.m.wikipedia.org/wiki/Window", shadowOf(web).getLastLoadedUrl());
	}
}
