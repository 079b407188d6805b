package com.cysanix.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.WebViewFullCard;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The web card of the full search: a web engine's result page is loaded for the typed word, and
 * the more menu shares the page's address or opens it in a browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebCardTest {
	private Application app;
	private SearchWidgetFullView fullView;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		fullView = launcher.getSearchWidgetFullView();
		assertNotNull(fullView);
		fullView.moveToHomeWidgetSearch("", false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView page(WebViewFullCard card) {
		return (WebView) ((android.view.ViewGroup) card.findViewById(R.id.homewidget_search_webview_web)).getChildAt(0);
	}

	private void clickMore(WebViewFullCard card, int entry) {
		card.findViewById(R.id.homewidget_search_webview_more_container).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void anEnginesResultPageLoadsAndIsSharedOrOpenedInABrowser() {
		fullView.openWebResult(new SearchWidgetAdapter.Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER), "robolectric");
		shadowOf(Looper.getMainLooper()).idle();
		WebViewFullCard card = fullView.getWebView();
		assertEquals(View.VISIBLE, card.getVisibility());
		String url = shadowOf(page(card)).getLastLoadedUrl();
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
	}
}
