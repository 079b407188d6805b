package com.cysanix.launcher.search;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.WebViewFullCard;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.search.SearchServer;

/**
 * The web card of the full search: a web engine picked among the results loads its result page
 * for the typed word, the more menu shares the page's address or opens it in a browser, back
 * closes the card and then the search, and
 * words typed on the card get suggestions from the suggest server, which search when picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebCardTest {
	private Application app;
	private SearchServer server;
	private Launcher launcher;
	private SearchWidgetFullView fullView;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new SearchServer();
		server.start();
		System.setProperty("search.suggest.url", server.suggestUrl());
		launcher = startLauncher();
		fullView = launcher.getSearchWidgetFullView();
		assertNotNull(fullView);
		fullView.moveToHomeWidgetSearch("", false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("search.suggest.url");
		server.stop();
	}

	private int naverPosition() {
		SearchWidgetAdapter adapter = fullView.getGridAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).type == SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER) {
				return i;
			}
		}
		return -1;
	}

	/** Types the word in the full view and picks the Naver engine among the results. */
	private WebViewFullCard searchOnNaver(String word) throws Exception {
		((EditText) fullView.findViewById(R.id.homewidget_search_fullview_edittext)).setText(word);
		waitFor(() -> naverPosition() >= 0);
		GridView grid = (GridView) fullView.findViewById(R.id.homewidget_search_fullview_gridview);
		fullView.getGridAdapter().getView(naverPosition(), null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fullView.getWebView();
	}

	private String loadedUrl(WebViewFullCard card) {
		WebView page = (WebView) ((ViewGroup) card.findViewById(R.id.homewidget_search_webview_web)).getChildAt(0);
		return shadowOf(page).getLastLoadedUrl();
	}

	private void clickMore(WebViewFullCard card, int entry) {
		card.findViewById(R.id.homewidget_search_webview_more_container).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void anEnginesResultPageLoadsAndIsSharedOrOpenedInABrowser() throws Exception {
		WebViewFullCard card = searchOnNaver("robolectric");
		assertEquals(View.VISIBLE, card.getVisibility());
		String url = loadedUrl(card);
		assertEquals("http://search.naver.com/search.naver?ie=utf8&query=robolectric", url);

		clickMore(card, R.id.homewidget_search_webview_more_popup_share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

		clickMore(card, R.id.homewidget_search_webview_more_popup_other_browser);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// Back closes the card, then the search.
		launcher.onBackPressed();
		assertEquals(View.GONE, card.getVisibility());
		assertTrue(fullView.isSearchActive());
		launcher.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(fullView.isSearchActive());
		assertTrue(fullView.getVisibility() != View.VISIBLE);
	}

	@Test
	public void aWordWithAnAmpersandIsSearchedWhole() throws Exception {
		WebViewFullCard card = searchOnNaver("R&D");
		assertEquals("http://search.naver.com/search.naver?ie=utf8&query=R%26D", loadedUrl(card));
	}

	@Test
	public void wordsTypedOnTheCardGetSuggestionsMostSearchedFirst() throws Exception {
		server.recordSearch("naver", "robot vacuum");
		server.recordSearch("google", "robolectric");
		server.recordSearch("daum", "robolectric");
		server.recordSearch("naver", "weather");
		WebViewFullCard card = searchOnNaver("news");

		AutoCompleteTextView edit = (AutoCompleteTextView) card.findViewById(R.id.homewidget_search_webview_title_edittext);
		edit.setText("robo");
		// The card asks for suggestions once typing has paused for half a second (by the wall
		// clock, which the looper's clock doesn't move).
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		waitFor(() -> edit.getAdapter() != null && edit.getAdapter().getCount() == 2);
		ListAdapter suggestions = edit.getAdapter();
		assertEquals("robolectric", suggestions.getItem(0));
		assertEquals("robot vacuum", suggestions.getItem(1));

		// Picking a suggestion (the drop-down puts it in the field, then tells the card) searches
		// it on the card's engine.
		edit.setText(suggestions.getItem(0).toString());
		edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://search.naver.com/search.naver?ie=utf8&query=robolectric", loadedUrl(card));
	}
}
