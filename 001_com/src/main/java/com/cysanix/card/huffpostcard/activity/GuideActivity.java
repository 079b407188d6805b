/*
 * Shows a usage guide page in a WebView, loaded from a fixed URL template filled with the app's
 * package identifier and the saved locale code. onCreate reads the locale before it sets up the
 * WebView, because the URL is built only once, during setup. The WebView client keeps every link
 * in this view and records the URL of the first page that finishes loading. The back key compares
 * that first URL with the page now shown: on the first page it closes the activity, otherwise it
 * steps back through history.
 */
package com.cysanix.card.huffpostcard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.util.CardUtils;

public class GuideActivity extends Activity {

	private final String usageUrlTemplate = "https://api.cardapp.example/server/usage/%s/%s";
	private WebView webView;
	private WebSettings settings;
	/**
	 * Used when no locale is saved; it is upper-cased only when the URL is built.
	 */
	private String localeCode = "KO";
	/**
	 * Written by the first onPageFinished and never reset, so it always holds the first page's
	 * URL.
	 */
	private String currentUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huffpost_activity_guide);
		
		// Titlebar color
		CardUtils.setTitleBarColor(this, getResources().getColor(R.color.color_title));

		// Must run before setupWebView, which reads localeCode to fill the URL.
		loadSavedLocale();
		setupWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				String shownUrl = webView.getUrl();
				// Prefix test: if the shown URL is a prefix of the first page's URL (for example
				// the two are equal), the user is on the first page, so back closes the activity.
				if(currentUrl != null && shownUrl != null && currentUrl.startsWith(shownUrl)){
					finish();
				}else{
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			} else {
				finish();
			}
			// The back key is always consumed; other keys return false without calling super.
			ret = true;
		}
		return ret;
	}

	private void loadSavedLocale() {
		String localeInfo = CardUtils.getLocaleCode(this);

		if (CardUtils.isNotEmpty(localeInfo)) {
			this.localeCode = localeInfo;
		}
	}

	private void setupWebView() {
		((ImageView) findViewById(R.id.iviewBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.wviewItem);
		settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setSupportMultipleWindows(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(false);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new GuideWebViewClient());
		// The two %s slots take the package identifier and the locale, so a saved "ko" becomes
		// "KO".
		webView.loadUrl(String.format(usageUrlTemplate, "com.cysanix.card.huffpostcard",localeCode.toUpperCase()));
	}

	private class GuideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link ourselves keeps every navigation inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Records only the first finished page; later pages leave currentUrl unchanged.
			if(!CardUtils.isNotEmpty(currentUrl)){
				currentUrl = url;
			}
		}
	}
}
