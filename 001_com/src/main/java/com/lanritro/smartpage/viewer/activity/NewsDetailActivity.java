/*
 * Shows a web page, whose address comes from the ARG_URL extra, in a WebView that stays hidden
 * behind a looping loading indicator until the page reports progress above 20 or finishes.
 * ARG_SHOW_HEADER optionally shows a header with a close control and pushes the WebView below it.
 * A load error swaps the page for an error container and sets hasError, which the next onResume
 * uses to clear the error and load again. Full-screen custom views from the page go into a
 * separate container through the chrome client, and the back key closes them before stepping back
 * through page history.
 */
package com.lanritro.smartpage.viewer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.view.NonLeakingWebView;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * Intent extra keys read by loadUrl and setupWebView: a URL string and a boolean that defaults
	 * to false.
	 */
	public static final String ARG_URL = "link_url";
	public static final String ARG_SHOW_HEADER = "show_header";

	private NewsViews views;
	private NewsChromeClient chromeClient;
	private ValueAnimator showAnimator;
	private ValueAnimator hideAnimator;
	private final boolean enabledFlag = true;
	private final boolean disabledFlag = false;
	/**
	 * Set by onReceivedError; it stops onPageFinished from revealing the page and makes the next
	 * onResume retry.
	 */
	private boolean hasError = false;
	private boolean isShowPhase;
	private boolean isHidePhase;
	private final int animDurationMs = 200;
	private final float maxAlpha = 0.7f;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		ViewUtils.setFullScreenMode(this);
		setContentView(R.layout.activity_news_detail);
		setupWebView();
		loadUrl();
		Log.w("www", "NewsDetailActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		views.webView.onPause();
	}

	@Override
	protected void onResume() {
		// After a failed load, the next resume clears the error state and reloads the URL.
		if (hasError) {
			// Cleared before loadUrl so an error from the new load can set it again.
			hasError = false;
			views.errorContainer.setVisibility(View.GONE);
			loadUrl();
		}
		super.onResume();
		views.webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAnimation();

		// A custom view still showing when the activity stops is taken down, which also tells its
		// callback it was hidden.
		if (chromeClient.inCustomView()) {
			hideCustomView();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the indicator first, then detaches both clients before destroy so the WebView no
		// longer calls into this activity's clients while it is torn down.
		stopAnimation();

		// Destroy the WebView
		views.webView.stopLoading();
		views.webView.clearCache(true);
		views.webView.setWebViewClient(null);
		views.webView.setWebChromeClient(null);
		views.webView.removeAllViews();
		views.webView.destroy();

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_finish_fide_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a custom view, then walks back through page history; only when neither
		// applies does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chromeClient.inCustomView()) {
				hideCustomView();
				return true;
			} else if (!chromeClient.inCustomView() && views.webView.canGoBack()) {
				views.webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the status bar through FLAG_FULLSCREEN, portrait removes the flag, and
		// any other orientation changes nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// NewsViews looks up its views when it is constructed, so it must be created after
		// setContentView, as onCreate does.
		views = new NewsViews();
		views.webView.setWebViewClient(new NewsWebViewClient());
		chromeClient = new NewsChromeClient();
		views.webView.setWebChromeClient(chromeClient);

		// init webviewsetting
		WebSettings webSettings = views.webView.getSettings();
		webSettings.setJavaScriptEnabled(enabledFlag);
		webSettings.setAppCacheEnabled(enabledFlag);
		webSettings.setBuiltInZoomControls(enabledFlag);
		webSettings.setSaveFormData(enabledFlag);

		webSettings.setLoadWithOverviewMode(enabledFlag);
		webSettings.setUseWideViewPort(enabledFlag);
		webSettings.setBuiltInZoomControls(enabledFlag);
		webSettings.setDisplayZoomControls(disabledFlag);
		// Fixing text zoom at 100 percent keeps the page's text size independent of the system
		// font scale.
		if (Build.VERSION.SDK_INT > 14) {
			webSettings.setTextZoom(100);
		}
		views.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The flag defaults to false, which leaves the header and close control hidden.
		if (getIntent().getBooleanExtra(NewsDetailActivity.ARG_SHOW_HEADER, disabledFlag)) {
			FrameLayout.LayoutParams mcLayoutParams = (FrameLayout.LayoutParams) views.webView.getLayoutParams();
			if (mcLayoutParams != null) {
				// Pushes the WebView down by the header height; if the WebView has no layout
				// params, only the visibility changes below take effect.
				mcLayoutParams.topMargin = ViewUtils.getViewHeight(views.header);
			}
			views.header.setVisibility(View.VISIBLE);
			views.closeParent.setVisibility(View.VISIBLE);
			views.closeParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// The page stays invisible until onProgressChanged or onPageFinished reveals it, and the
		// loading indicator shows in the meantime.
		views.webView.setVisibility(View.INVISIBLE);
		startAnimation();
	}

	/**
	 * Each field is found in the activity's content view at the moment a NewsViews is constructed.
	 */
	private class NewsViews {
		private final ViewGroup newsContainer = (ViewGroup) findViewById(R.id.news_container);
		private final NonLeakingWebView webView = (NonLeakingWebView) findViewById(R.id.news_webview);
		private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.news_progress_bar);
		private final FrameLayout customViewContainer = (FrameLayout) findViewById(R.id.news_customview_container);
		private final View header = findViewById(R.id.news_header);
		private final ViewGroup closeParent = (ViewGroup) findViewById(R.id.news_close_parent);
		private final View closeButton = findViewById(R.id.news_close);
		private final RelativeLayout errorContainer = (RelativeLayout) findViewById(R.id.error_container);
		private final RelativeLayout loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		private final View loadingTop = findViewById(R.id.loading_top);
		private final View loadingBottom = findViewById(R.id.loading_bottom);
	}

	private class NewsChromeClient extends WebChromeClient {

		/**
		 * One-shot flag: once the first progress report above 20 has revealed the page it stays
		 * set, so later loads are revealed by onPageFinished instead.
		 */
		public boolean progressFlag = false;
		private View customView;
		private CustomViewCallback customViewCallback;

		public NewsChromeClient() {
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view is held at a time; a second request is declined at once by
			// telling its callback the view is hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				customView = view;
				views.webView.setVisibility(View.INVISIBLE);
				views.customViewContainer.setVisibility(View.VISIBLE);
				views.customViewContainer.addView(view);
				// The callback is kept so onHideCustomView can tell the page when the custom view
				// goes away.
				customViewCallback = callback;
			}
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The requested orientation is ignored, and the view is handled the same way as in the
			// two-argument overload.
			onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			// Restores the WebView, removes the custom view, notifies the stored callback and
			// clears customView so inCustomView returns false; with no custom view nothing
			// happens.
			if (customView != null) {
				views.webView.setVisibility(View.VISIBLE);
				views.customViewContainer.setVisibility(View.GONE);
				customView.setVisibility(View.GONE);
				views.customViewContainer.removeView(customView);
				customViewCallback.onCustomViewHidden();
				customView = null;
			}
		}

		public boolean inCustomView() {
			return customView != null;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// E.g. a report of 10 does nothing, the first report of 25 stops the indicator and
			// shows the page, and a later report of 80 is ignored.
			if (!progressFlag && newProgress > 20) {
				progressFlag = enabledFlag;
				stopAnimation();
				hideProgressBar();
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private class NewsWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressBar();
			stopAnimation();
			super.onPageFinished(view, url);
			// onPageFinished can still arrive after onReceivedError, so the page is only revealed
			// when no error was recorded.
			if (!hasError) {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			hideProgressBar();
			stopAnimation();
			// The error container replaces both the page and any custom view container, and
			// stopLoading ends the failed load.
			views.webView.setVisibility(View.GONE);
			views.customViewContainer.setVisibility(View.GONE);
			views.errorContainer.setVisibility(View.VISIBLE);
			hasError = enabledFlag;
			view.stopLoading();
		}
	}

	private void loadUrl() {
		String url = getIntent().getStringExtra(NewsDetailActivity.ARG_URL);

		// A missing or malformed URL is skipped, so nothing loads and no page callback follows.
		if (URLUtil.isValidUrl(url)) {
			views.webView.loadUrl(url);
		}
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	private void hideProgressBar() {
		// Several callbacks call this method; after the first call hides the bar, the check makes
		// later calls do nothing.
		if (views.progressBar.getVisibility() == View.VISIBLE) {
			views.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a self-chaining loop through the end listeners: the top bar grows, the bottom bar
	 * grows, the top bar shrinks, the bottom bar shrinks, then it repeats. Top passes wait 800 ms
	 * and run 200 ms; bottom passes wait 200 ms and run 400 ms. Each phase flag flips when its
	 * animator ends, so that animator alternates between growing and shrinking its bar.
	 */
	public void initAnimation() {
		isShowPhase = false;
		isHidePhase = false;

		final int topHeight = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp7);
		final int bottomHeight = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp11);
		final RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) views.loadingTop.getLayoutParams();
		final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) views.loadingBottom.getLayoutParams();

		showAnimator = ValueAnimator.ofInt(0, topHeight);
		showAnimator.setDuration((long) animDurationMs);
		showAnimator.setStartDelay(800);
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			float animatedValue = 0;
			float alphaValue = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedValue = (Integer) animation.getAnimatedValue();
				if (isShowPhase) {
					// While shrinking, the height loses what topMargin gains; e.g. with topHeight
					// 14 px and value 7, height 7, margin 7, alpha (14 - 7) / 14 * 0.7 = 0.35.
					topParams.height = (topHeight - (int) animatedValue);
					topParams.topMargin = ((int) animatedValue);
					alphaValue = ((topHeight - animatedValue) / (float) topHeight) * maxAlpha;
					views.loadingTop.setAlpha(alphaValue);
					views.loadingTop.setLayoutParams(topParams);
				} else {
					// Growing pass: height and alpha rise together from 0 to topHeight and
					// maxAlpha.
					topParams.height = (int) animatedValue;
					alphaValue = (animatedValue / (float) topHeight) * maxAlpha;
					views.loadingTop.setAlpha(alphaValue);
					views.loadingTop.setLayoutParams(topParams);
				}
			}
		});

		hideAnimator = ValueAnimator.ofInt(0, bottomHeight);
		hideAnimator.setDuration(400L);
		hideAnimator.setStartDelay(animDurationMs);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			float animatedValue = 0;
			float alphaValue = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedValue = (Integer) animation.getAnimatedValue();
				if (isHidePhase) {
					alphaValue = ((bottomHeight - animatedValue) / (float) bottomHeight) * maxAlpha;
					bottomParams.height = (bottomHeight - (int) animatedValue);
					bottomParams.topMargin = ((int) animatedValue);
					views.loadingBottom.setAlpha(alphaValue);
					views.loadingBottom.setLayoutParams(bottomParams);
				} else {
					alphaValue = (animatedValue / (float) bottomHeight) * maxAlpha;
					bottomParams.height = (int) animatedValue;
					views.loadingBottom.setAlpha(alphaValue);
					views.loadingBottom.setLayoutParams(bottomParams);
				}
			}
		});

		showAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isShowPhase) {
					isShowPhase = false;
				} else {
					isShowPhase = true;
				}
				hideAnimator.start();
			}
		});

		hideAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isHidePhase) {
					isHidePhase = false;
					// Once both bars have shrunk, their top margins return to 0 for the next
					// growing passes; they take effect when the params are next applied.
					topParams.topMargin = (0);
					bottomParams.topMargin = (0);
				} else {
					isHidePhase = true;
				}
				showAnimator.start();
			}
		});

	}

	public void startAnimation() {
		if (showAnimator == null) {
			initAnimation();
		}
		views.loadingContainer.setVisibility(View.VISIBLE);
		showAnimator.start();
	}

	/**
	 * Hides the container and removes the end listeners so no further pass is chained; a pass
	 * already running is not cancelled here and runs to its end.
	 */
	public void stopAnimation() {
		views.loadingContainer.setVisibility(View.GONE);
		if (showAnimator != null) {
			showAnimator.removeAllListeners();
		}

		if (hideAnimator != null) {
			hideAnimator.removeAllListeners();
		}
	}

}
