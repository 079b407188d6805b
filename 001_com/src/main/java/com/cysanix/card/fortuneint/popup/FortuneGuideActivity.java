/*
 * Shows this card's usage guide as a web page in a WebView, with a back icon that closes the
 * screen. The page address comes from a format string filled with the package name and a country
 * code. That code is "KO" unless CardUtils returns a non-empty one. Links open inside the same
 * WebView, and the first finished page address is kept in lastUrl.
 */
package com.cysanix.card.fortuneint.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.util.CardUtils;

/**
 * 사용법 화면입니다.
 */
public class FortuneGuideActivity extends Activity {

	private WebView webView;
	private WebSettings webSettings;

	private final String usageUrlFormat = "https://usage.example/Server/usage/%s/%s";
	/**
	 * Used when CardUtils returns an empty code.
	 */
	private String countryCode = "KO";
	/**
	 * Stays null until the first page finishes loading.
	 */
	private String lastUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cv10_card_fortune_home_card_guide);
		CardUtils.setStatusBarColor(FortuneGuideActivity.this, getResources()
				.getColor(R.color.color_fortune_card_title));

		loadCountryCode();
		setupWebView();
	}

	private void loadCountryCode() {

		// This local variable hides the field; the field is updated only when the result is
		// non-empty.
		String countryCode = CardUtils.getCountryCode(this);
		if (CardUtils.isNotEmpty(countryCode)) {
			this.countryCode = countryCode;
		}
	}

	private void setupWebView() {

		((ImageView) findViewById(R.id.iviewBack))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		webView = (WebView) findViewById(R.id.wviewItem);
		webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		// Skips the cache, so the guide is fetched from the network on each load.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new UsageWebViewClient());
		// Fills the two %s slots with the package name and the upper-cased country code, so "kr"
		// gives ".../com.cysanix.card.fortuneint/KR".
		webView.loadUrl(String.format(usageUrlFormat,
									  "com.cysanix.card.fortuneint",
									  countryCode.toUpperCase()));
	}

	private class UsageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first finished page is recorded. Later pages do not change lastUrl.
			if (!CardUtils.isNotEmpty(lastUrl)) {
				lastUrl = url;
			}
		}

	}

}
