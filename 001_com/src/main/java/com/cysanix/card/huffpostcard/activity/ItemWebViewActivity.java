/*
 * Shows a page whose title and URL arrive as intent extras, in a CustomWebView with back and share
 * buttons. ItemWebViewClient handles each link by its scheme: intent:, mailto:, sms:, tel: and
 * geo: links go to other activities, and all other links load in the WebView. ItemChromeClient
 * handles two things. For pop-up windows it creates a hidden WebView whose links go to the main
 * view or to other apps. For full-screen custom views, such as video, it swaps webView for
 * fullscreenContainer. customView and customViewCallback are shared between showing, hiding and
 * onStop. readIntentExtras must run before setupViews because it sets activity and url.
 */
package com.cysanix.card.huffpostcard.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.card.huffpostcard.view.CustomWebView;

import java.net.URISyntaxException;

public class ItemWebViewActivity extends Activity {

	/**
	 * Read from the KEY_EXTRA_TITLE and KEY_EXTRA_URL extras; url is loaded once and is also what
	 * the share button sends.
	 */
	private String title, url;
	private CustomWebView webView;
	private WebSettings settings;
	private ProgressBar progressBar;
	private String currentUrl = null;
	private View rootView;
	/**
	 * A single instance, so hideCustomView from onStop goes through the same client that showed
	 * the view.
	 */
	private ItemChromeClient chromeClient = new ItemChromeClient();
	private FrameLayout fullscreenContainer;
	/**
	 * Non-null exactly while a full-screen view is attached to fullscreenContainer; it is set and
	 * cleared together with customViewCallback.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Set to this in readIntentExtras; the clients use it to resolve and start intents and to
	 * create pop-up WebViews.
	 */
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huffpost_activity_item_webview);

		readIntentExtras();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				// Back walks history only when two steps back are possible. With history A then B
				// on B, back can go one step but not two, so it closes the activity.
				if (!webView.canGoBackOrForward(-2)) {
					finish();
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			} else {
				finish();
			}

			ret = true;
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			// Keeps the WebView's pause state in step with the activity's lifecycle.
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen exits full-screen, so the normal page is visible again on return.
		if (hasCustomView()) {
			hideCustomView();
		}
	}

	public boolean hasCustomView() {
		return customView != null;
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	private void readIntentExtras() {
		activity = this;
		Intent intent = getIntent();
		title = intent.getStringExtra("KEY_EXTRA_TITLE");
		url = intent.getStringExtra("KEY_EXTRA_URL");
	}

	@JavascriptInterface
	private void setupViews() {
		rootView = findViewById(R.id.viewRoot);
		
		if (CardUtils.isNotEmpty(title)) {
			((TextView) findViewById(R.id.tviewTitle)).setText(title);
		}

		((ImageView) findViewById(R.id.iviewBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((ImageView) findViewById(R.id.iviewShere)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the URL from the extras, not the page currently shown after navigation.
				CardUtils.share(ItemWebViewActivity.this, rootView, url, "", null);
			}
		});
		
		fullscreenContainer = (FrameLayout) findViewById(R.id.full_web_video_container);
		progressBar = (ProgressBar) findViewById(R.id.pbarWait);
		webView = (CustomWebView) findViewById(R.id.wviewRssFeedItem);
		// Both clients are set before loadUrl, so the first load already goes through them.
		webView.setWebViewClient(new ItemWebViewClient());
		webView.setWebChromeClient(chromeClient);
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setDomStorageEnabled(true);
		settings.setLightTouchEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		settings.setLoadWithOverviewMode(false);
		settings.getLoadsImagesAutomatically();

		webView.loadUrl(url);
	}

	private class ItemWebViewClient extends WebViewClient {
		/**
		 * Returns true when the link was passed to another app or consumed; false lets the WebView
		 * load it itself.
		 */
		private boolean handleExternalApp( String url){
			boolean handled = false;

			// http links, like https and any unmatched scheme, fall through with handled false and
			// load in the WebView.
			if (url.startsWith("http://")) {
				// plain http links stay in the WebView
			} else if (url.startsWith("intent")) {
				try {

					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Clears any selector from the parsed URI, so resolution uses the intent
					// itself.
					intent.setSelector(null);

					// If no activity resolves, a market search for the intent's package opens
					// instead. Without a package, handled stays false and the WebView tries the
					// URL itself.
					if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
						String packageName = intent.getPackage();
						if (packageName != null) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
							marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							activity.startActivity(marketIntent);
							handled = true;
						}
					} else {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// With the component cleared, resolution depends on the action, data and
						// the added CATEGORY_BROWSABLE.
						intent.setComponent(null);
						try {
							// With request code -1 no result is expected. If this method returns
							// false, handled stays false and the WebView loads the URL.
							if (activity.startActivityIfNeeded(intent, -1)) {
								handled = true;
							}
						} catch (ActivityNotFoundException ex) {
						}
					}
				}catch (URISyntaxException e) {
				}

			} else if (url.startsWith("mailto:")) {
				// Send email
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					activity.startActivity(mailIntent);
				} catch (ActivityNotFoundException e) {
				}
				// Counted as handled even when no app takes the link, so the WebView never tries
				// to load a mailto: URL itself.
				handled = true;

			} else if (url.startsWith("sms:")) {
				// SMS
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					activity.startActivity(mailIntent);
				} catch (ActivityNotFoundException e) {
				}
				handled = true;
			} else if (url.startsWith("tel:")) {
				// Call a number
				Intent mailIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				activity.startActivity(mailIntent);
				handled = true;
			} else if (url.startsWith("geo:")) {
				// Open in a map
				Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					activity.startActivity(mailIntent);
				} catch (ActivityNotFoundException e) {
				}
				handled = true;
			}

			return handled;

		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = handleExternalApp(url);
			return ret;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			return;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if(!CardUtils.isNotEmpty(currentUrl)){
				currentUrl = url;
			}
		}
	}

	private class ItemChromeClient extends WebChromeClient {

		private View loadingView;
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The new window's page opens in this view, or in another app as a link's would.
			WebView window = new WebView(activity);
			// This pop-up WebView is never shown. Its navigations go to another app through
			// handleExternalApp, or else load in the main webView.
			window.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (!new ItemWebViewClient().handleExternalApp(url)) {
						webView.loadUrl(url);
					}
					return true;
				}
			});
			((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// Ignores the requested orientation and uses the two-argument path.
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full-screen view at a time: a second one is refused by telling its callback
			// it is already hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				customView = view;
				webView.setVisibility(View.GONE);
				fullscreenContainer.setVisibility(View.VISIBLE);
				fullscreenContainer.addView(view);
				customViewCallback = callback;
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated on first request and reused after that.
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(ItemWebViewActivity.this);
				loadingView = inflater.inflate(R.layout.cv10_web_fullscreen_video_progress, null);
			}
			return loadingView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Covers calls from onStop or from the WebView when nothing is shown; the rest relies
			// on customViewCallback being set together with customView.
			if (customView == null)
				return;

			// Restore webView
			webView.setVisibility(View.VISIBLE);
			fullscreenContainer.setVisibility(View.GONE);

			// Hide potential loading view	
			customView.setVisibility(View.GONE);

			fullscreenContainer.removeView(customView);
			customViewCallback.onCustomViewHidden();
			// Cleared last, so hasCustomView stays true until the WebView is restored.
			customView = null;
		}
	}
}
