/*
 * Shows a usage guide in a WebView with no title bar. onCreate resolves the display language, then
 * configures the WebView and loads a page whose path is built from the package name and the
 * upper-cased language code. The back image simply finishes the activity. A WebViewClient keeps
 * navigation inside the same view and records the first URL that finishes loading.
 */
package com.cysanix.card.weather.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.weather.util.CardUtil;

public class YWGuideActivity extends Activity {

	/** 웹뷰의 세팅. */
	private WebSettings webSettings;
	/** 웹뷰. */
	private WebView webView;
	/** 사용언어. */
	private String language = "KO";
	/** 사용 안내 URL. */
	private final String usageUrlFormat = "https://ifapi.guide.example/GuideServer/usage/%s/%s";
	/** 처음 로드가 끝난 URL. */
	private String currentUrl = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// requestFeature must run before setContentView, because the window rejects feature
		// requests once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.yw_guide_activity);
		CardUtil.applyTitleColor(YWGuideActivity.this, getResources().getColor(R.color.yw_color_title));
		
		// 사용언어 설정.
		loadLanguage();

		// 웹뷰 세팅.
		setupWebView();
	}

	/** 언어 세팅. */
	private void loadLanguage() {
		// 언어.
		String language = CardUtil.getLanguage(this);
		// Keeps the KO default when CardUtil.getLanguage returns a value that CardUtil.isNotEmpty
		// rejects.
		if (CardUtil.isNotEmpty(language)) {
			this.language = language;
		}
	}

	/** 웹뷰 세팅. */
	private void setupWebView() {
		final ImageView iviewBack = (ImageView) findViewById(R.id.iviewBack);
		iviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		this.webView = (WebView) findViewById(R.id.wviewItem);
		this.webSettings = this.webView.getSettings();
		this.webSettings.setSupportZoom(true);
		this.webSettings.setBuiltInZoomControls(true);
		this.webSettings.setJavaScriptEnabled(true);
		this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		this.webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		this.webSettings.setSupportMultipleWindows(true);

		this.webSettings.setLoadsImagesAutomatically(true);
		this.webSettings.setLoadWithOverviewMode(false);
		this.webSettings.setBlockNetworkImage(false);
		this.webSettings.setBlockNetworkLoads(false);
		// With caching off, each visit fetches the guide page from the network again.
		this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.webView.setWebViewClient(new WebClient());
		this.webView.loadUrl(String.format(usageUrlFormat, getPackageName(), language.toUpperCase()));
	}

	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		/**
		 * 페이지가 끝났을 경우 발동되는 이벤트
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Only the first finished page is stored; later pages leave currentUrl unchanged.
			if (!CardUtil.isNotEmpty(currentUrl)) {
				currentUrl = url;
			}
		}

	}
}
