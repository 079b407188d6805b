/*
 * Shows one web page, whose URL arrives in the launching intent, inside a WebView with a looping
 * two-bar loading animation, an optional header and a popup menu. onCreate sets the layout, reads
 * the policy flag and calls setupWebView. setupWebView builds the shared ContentViews holder,
 * attaches PageClient and FullscreenChromeClient and starts the animation. loadContentFromIntent
 * then fills the header and loads the URL. Both clients work on the same view holder: the loading
 * animation is stopped when the page finishes, fails, or first reports progress above 20. Policy
 * mode keeps default WebView settings, hides the popup menu and leaves the back key to the
 * activity.
 */
package com.lanritro.smartpage.viewer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.view.NonLeakingWebView;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ContentDetailActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate; the popup dialog and its click listeners use it as their
	 * Context and cast it back to Activity.
	 */
	public Context mContext;

	private FullscreenChromeClient chromeClient;

	public static final String DEFAULT_STYLE = "default_style";
	public static final String ARG_URL = "link_url";
	public static final String ARG_SHOW_HEADER = "show_header";
	public static final String ARG_IS_SHOW_POLICY = "is_show_policy";
	public Dialog dialog;
	public String title;
	public String url;
	private boolean isPolicyMode;
	/**
	 * Default for both the DEFAULT_STYLE and ARG_SHOW_HEADER extras, so the header stays hidden
	 * unless the intent asks for it.
	 */
	private final boolean isHeaderEnabled = false;
	private final boolean isCacheEnabled = true;
	private boolean isErrorShown = false;
	/**
	 * Null until setupWebView runs; every lifecycle method and both web clients reach views only
	 * through this holder.
	 */
	private ContentViews contentViews;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.setFullScreenMode(this);
		setContentView(R.layout.activity_content_detail);

		boolean isDefault = getIntent().getBooleanExtra(DEFAULT_STYLE, isHeaderEnabled);
		if (isDefault) {
		}

		// Must be read before setupWebView, which picks the WebView settings and the header menu
		// from this flag.
		isPolicyMode = isPolicyIntent();
		mContext = this;

		// setupWebView creates contentViews, so it has to run before loadContentFromIntent writes
		// into the header views.
		setupWebView();

		loadContentFromIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the activity pause to the WebView so the page's own processing pauses while the
		// activity is not in front.
		contentViews.webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentViews.webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving a fullscreen video open would keep the WebView hidden behind the custom view
		// container, so it is closed when the activity stops.
		stopAnimation();
		if (chromeClient.inCustomView()) {
			hideCustomView();
		}
	}

	@Override
	protected void onDestroy() {
		stopAnimation();
		// Stops the loader and any load first, then detaches both clients, so no later callback
		// reaches this activity's views before destroy() runs.
		contentViews.webView.stopLoading();
		contentViews.webView.clearCache(true);
		contentViews.webView.setWebViewClient(null);
		contentViews.webView.setWebChromeClient(null);
		contentViews.webView.removeAllViews();
		contentViews.webView.destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 as the enter animation means only the closing activity animates out.
		overridePendingTransition(0, R.anim.activity_finish_fide_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In policy mode back always goes to the default handling; otherwise it first closes a
		// fullscreen video, then steps back in page history, and only with neither left does it
		// fall through.
		if (!isPolicyMode && keyCode == KeyEvent.KEYCODE_BACK) {
			if (chromeClient.inCustomView()) {
				hideCustomView();
				return true;
			}

			if (!chromeClient.inCustomView() && contentViews.webView.canGoBack()) {
				contentViews.webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape adds the fullscreen window flag and portrait clears it; any other orientation
		// value leaves the flag as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Handles page events: ends the loading indicators on finish or error, and hands non-web URL
	 * schemes to other apps instead of the WebView.
	 */
	private class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressBar();
			stopAnimation();

			super.onPageFinished(view, url);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not load the URL itself; each scheme branch
			// reaches the final return true unless it falls back to the default handling.
			if (url != null && url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				// If no app can dial or send the message the failure is ignored, and the URL is
				// still reported as handled.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}

			} else if (url != null && url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}

			} else if (url != null && url.startsWith("intent:")) {
				try {
					// Parses an intent: URI into an Intent, e.g. one naming a target package; any
					// parse or launch failure lands in the outer catch.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing component and selector, with the browsable category added, lets the
					// system pick only activities that accept browsable intents.
					intent.setComponent(null);
					intent.setSelector(null);
					// The package's launch intent decides the path: installed means try the parsed
					// intent and fall back to simply opening the app; not installed means open the
					// store details page for that package id.
					Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
					if (existPackage != null) {
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(existPackage);
						} catch (Exception e) {
							throw e;
						}

					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(marketIntent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url != null && url.startsWith("market://")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					if (intent != null) {
						startActivity(intent);
					}
				} catch (URISyntaxException | ActivityNotFoundException e) {
					e.printStackTrace();
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				// Any other scheme, http and https included, goes to the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			hideProgressBar();
			stopAnimation();

			// On a load error the page and any fullscreen view are hidden and the error layout is
			// shown in their place.
			contentViews.webView.setVisibility(View.GONE);
			contentViews.customViewContainer.setVisibility(View.GONE);
			contentViews.errorContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows web content's fullscreen views, such as video, in customViewContainer, and ends the
	 * loading indicator once loading progresses.
	 */
	private class FullscreenChromeClient extends WebChromeClient {
		private View customView;
		private CustomViewCallback customViewCallback;

		public FullscreenChromeClient() {
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view is held at a time; a second request is refused by telling its
			// callback right away that it is hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			customView = view;
			// INVISIBLE rather than GONE keeps the WebView's layout in place while the custom view
			// covers it.
			contentViews.webView.setVisibility(View.INVISIBLE);
			contentViews.customViewContainer.setVisibility(View.VISIBLE);
			contentViews.customViewContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// The null check makes repeated calls harmless, since both onStop and the back key may
			// call this.
			if (customView == null) {
				return;
			}
			contentViews.webView.setVisibility(View.VISIBLE);
			contentViews.customViewContainer.setVisibility(View.GONE);
			customView.setVisibility(View.GONE);
			contentViews.customViewContainer.removeView(customView);
			// Tells the web content its fullscreen view is closed; customView is cleared only
			// after, so inCustomView stays true until teardown ends.
			customViewCallback.onCustomViewHidden();

			customView = null;
		}

		public boolean inCustomView() {
			return (customView != null);
		}

		/**
		 * Makes the progress handling run once per client; it is never reset, so later page loads
		 * do not trigger it again.
		 */
		public boolean progressFlag = false;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress values 10, 25, 100 trigger only at 25: the loader and progress bar are
			// hidden and the WebView made visible, and 100 changes nothing.
			if (!progressFlag && newProgress > 20) {
				progressFlag = true;

				stopAnimation();
				hideProgressBar();

				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up all views once after setContentView; it must not be built before the layout is set,
	 * because every field is final.
	 */
	private class ContentViews {
		private final ViewGroup contentContainer;
		private final NonLeakingWebView webView;
		private final ProgressBar progressBar;
		private final FrameLayout customViewContainer;
		private final View headerView;
		private final ViewGroup closeParent;
		private final View closeButton;
		private final RelativeLayout errorContainer;
		private final View loadingTop;
		private final View loadingBottom;
		private final RelativeLayout loadingContainer;
		private final TextView titleView;
		private final TextView urlView;
		private final ViewGroup shortMenuParent;

		@SuppressLint("InflateParams")
		public ContentViews() {
			contentContainer = (ViewGroup) findViewById(R.id.news_container);
			webView = (NonLeakingWebView) findViewById(R.id.news_webview);
			progressBar = (ProgressBar) findViewById(R.id.news_progress_bar);
			customViewContainer = (FrameLayout) findViewById(R.id.news_customview_container);
			headerView = findViewById(R.id.news_header);
			closeParent = (ViewGroup) findViewById(R.id.news_close_parent);
			closeButton = findViewById(R.id.news_close);
			errorContainer = (RelativeLayout) findViewById(R.id.error_container);

			loadingTop = findViewById(R.id.loading_top);
			loadingBottom = findViewById(R.id.loading_bottom);
			loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);

			// Title and URL text are found inside the content container, not the whole window.
			titleView = (TextView) contentContainer.findViewById(R.id.contents_title);
			urlView = (TextView) contentContainer.findViewById(R.id.contents_url);

			shortMenuParent = (ViewGroup) findViewById(R.id.short_menu_parent);
		}
	}

	/**
	 * 프리로딩 애니메이션 초기화.
	 */
	public void initAnimation() {

		// 프리로더의 애니메이션 초기값 설정.
		isTopExpanded = false;
		isBottomExpanded = false;

		// 높이 설정.
		final int topHeight = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp7);
		final int bottomHeight = Utils.getPxFromDp(getApplicationContext(), R.dimen.dp11);

		// Both parameter objects are shared by reference across all four listeners below, which
		// change their fields and then reapply them to the views.
		final RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) contentViews.loadingTop.getLayoutParams();
		final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) contentViews.loadingBottom.getLayoutParams();

		// 애니메이션 지속 시간, 변화 범위를 정의.
		topAnimator = ValueAnimator.ofInt(0, topHeight);
		topAnimator.setDuration(animDuration);
		// First run: the top bar waits 800 ms then animates for 200 ms; the bottom bar, started
		// from the top's end, waits 200 ms then runs 400 ms.
		topAnimator.setStartDelay(800);

		// 표시값 변경시에 호출( 진행값 또는 함수 ).
		topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float animatedValue = 0;
			float alpha = 0;

			public void onAnimationUpdate(ValueAnimator animation) {
				// With a topHeight of 20 px and a value of 10, the growing phase sets height 10
				// and alpha 10 / 20 × 0.7 = 0.35.
				animatedValue = (Integer) animation.getAnimatedValue();

				if (isTopExpanded) {
					// In the shrinking phase height falls while topMargin rises by the same
					// amount, so the bar shrinks toward its bottom edge; at value 10 of 20 height
					// is 10, margin 10, alpha 0.35.
					topParams.height = topHeight - (int) animatedValue;
					topParams.topMargin = (int) animatedValue;
					alpha = (topHeight - animatedValue) / (float) topHeight * maxAlpha;

					contentViews.loadingTop.setAlpha(alpha);
					contentViews.loadingTop.setLayoutParams(topParams);
				} else {
					topParams.height = (int) animatedValue;
					alpha = animatedValue / (float) topHeight * maxAlpha;
					contentViews.loadingTop.setAlpha(alpha);
					contentViews.loadingTop.setLayoutParams(topParams);
				}
			}
		});

		// 애니메이션 지속 시간, 변화 범위를 정의함.
		bottomAnimator = ValueAnimator.ofInt(0, bottomHeight);
		// Bottom animation timing mirrors the top's, doubled in duration and delayed by one top
		// duration.
		bottomAnimator.setDuration(animDuration * 2);
		bottomAnimator.setStartDelay(animDuration);

		// 표시값 변경시에 호출( 진행값 또는 함수 ).
		bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float animatedValue = 0;
			float alpha = 0;

			public void onAnimationUpdate(ValueAnimator animation) {
				animatedValue = (Integer) animation.getAnimatedValue();
				if (isBottomExpanded) {
					// Same shrink-toward-the-bottom rule as the top bar, scaled by bottomHeight.
					alpha = (bottomHeight - animatedValue) / (float) bottomHeight * maxAlpha;
					bottomParams.height = bottomHeight - (int) animatedValue;
					bottomParams.topMargin = (int) animatedValue;
					contentViews.loadingBottom.setAlpha(alpha);
					contentViews.loadingBottom.setLayoutParams(bottomParams);
				} else {
					alpha = animatedValue / (float) bottomHeight * maxAlpha;
					bottomParams.height = (int) animatedValue;
					contentViews.loadingBottom.setAlpha(alpha);
					contentViews.loadingBottom.setLayoutParams(bottomParams);
				}
			}
		});

		topAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each end flips the top phase, so top and bottom alternate grow, grow, shrink,
				// shrink in an endless chain.
				if (isTopExpanded) {
					isTopExpanded = false;
				} else {
					isTopExpanded = true;
				}
				// bottomAnimation Leader&Trail Animation
				bottomAnimator.start();
			}
		});

		bottomAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isBottomExpanded) {
					isBottomExpanded = false;
					// After the bottom bar finishes shrinking both margins are reset to 0 so the
					// next growing phase starts from the top edge again.
					topParams.topMargin = 0;
					bottomParams.topMargin = 0;
				} else {
					isBottomExpanded = true;
				}
				// topAnimation Leader&Trail Animation
				topAnimator.start();
			}
		});
	}

	/**
	 * Builds the share/copy/open-in-browser dialog once; it is shown from the header menu button.
	 */
	public void setPopupMenu() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.content_popup_dialog, null);
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Wrap-content window pinned to the top-right corner with no dimmed background, so it
		// looks like a dropdown under the menu button.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.horizontalMargin = 0.0f;
		params.verticalMargin = 0.0f;
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setAttributes(params);

		ViewGroup shareLayout = (ViewGroup) layout.findViewById(R.id.menu_share_layout);
		ViewGroup copyLayout = (ViewGroup) layout.findViewById(R.id.menu_copylink_layout);
		ViewGroup browserLayout = (ViewGroup) layout.findViewById(R.id.menu_openbrowser_layout);

		shareLayout.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
				// url is read when the item is clicked, so it holds the value
				// loadContentFromIntent set after this dialog was built.
				if (!Utils.isEmptyString(url)) {
					IntentLauncher.launchShare((Activity) mContext, title, url);
				}
			}
		});

		copyLayout.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
				if (!Utils.isEmptyString(url)) {
					IntentLauncher.copyClipboard((Activity) mContext, title, url);
				}

			}
		});

		browserLayout.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				dialog.dismiss();
				if (!Utils.isEmptyString(url)) {
					IntentLauncher.launchBrowser((Activity) mContext, url);
				}
			}
		});

		// Touch listeners only switch pressed and normal backgrounds; returning false lets the
		// click listener still receive the tap.
		shareLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				final float x = event.getX();
				final float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_top_on);
						// setBackgroundResource can replace the view's padding with the
						// drawable's, so the horizontal padding is set again after each swap.
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_top_off);
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_MOVE:
						// A finger moving outside the item's bounds restores the normal
						// background, as the click will not fire there.
						if (x < 0.0f || x > v.getWidth() || y < 0.0f || y > v.getHeight()) {
							v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_top_off);
							v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_top_off);
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
				}

				return false;
			}
		});

		copyLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				final float x = event.getX();
				final float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.color.color_EEEEEE);
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.color.color_FAFAFA);
						break;
					case MotionEvent.ACTION_MOVE:
						if (x < 0.0f || x > v.getWidth() || y < 0.0f || y > v.getHeight()) {
							v.setBackgroundResource(R.color.color_FAFAFA);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.color.color_FAFAFA);
						break;
				}

				return false;
			}
		});

		browserLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				final float x = event.getX();
				final float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_bottom_on);
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_bottom_off);
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
					case MotionEvent.ACTION_MOVE:
						if (x < 0.0f || x > v.getWidth() || y < 0.0f || y > v.getHeight()) {
							v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_bottom_off);
							v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.corner_rounding_content_popup_menu_bottom_off);
						v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp15), v.getPaddingBottom());
						break;
				}

				return false;
			}
		});

	}

	/**
	 * 프리로딩 애니메이션 처리.
	 */
	private ValueAnimator topAnimator;
	private ValueAnimator bottomAnimator;
	private boolean isTopExpanded;
	private boolean isBottomExpanded;
	private final int animDuration = 200;
	private final float maxAlpha = 0.7f;

	/**
	 * The animators are created lazily on first start, then the container is shown and the top bar
	 * begins the chain.
	 */
	public void startAnimation() {
		if (topAnimator == null) {
			initAnimation();
		}

		contentViews.loadingContainer.setVisibility(View.VISIBLE);
		topAnimator.start();
	}

	/**
	 * Hides the loader and removes the end listeners, so the running animation can still update
	 * but no new half of the chain starts.
	 */
	public void stopAnimation() {
		contentViews.loadingContainer.setVisibility(View.GONE);

		if (topAnimator != null) {
			topAnimator.removeAllListeners();
		}

		if (bottomAnimator != null) {
			bottomAnimator.removeAllListeners();
		}
	}

	/**
	 * Reads the URL and title extras, shows the URL's host (or the raw string if it does not
	 * parse) and the title in the header, then loads the page.
	 */
	private void loadContentFromIntent() {
		Intent intent = getIntent();
		// Starts both fields empty so a missing intent leaves them empty rather than with earlier
		// values.
		url = "";
		title = "";
		if (intent != null) {
			url = intent.getStringExtra(ARG_URL);
			if (intent.getExtras() != null) {
				title = intent.getExtras().getString("title");
			}

			if (!Utils.isEmptyString(url)) {
				try {
					URL entity = new URL(url);
					if (entity != null) {
						contentViews.urlView.setText(entity.getHost());
					} else {
						contentViews.urlView.setText(url);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A string java.net.URL cannot parse is shown as given.
					contentViews.urlView.setText(url);
				}
			}

			if (!Utils.isEmptyString(title)) {
				contentViews.titleView.setText(title);
			}
		}

		// Only strings URLUtil accepts as valid URLs are loaded; otherwise the WebView stays
		// empty.
		if (URLUtil.isValidUrl(url)) {
			contentViews.webView.loadUrl(url);
		}
	}

	/**
	 * Builds contentViews, attaches both clients, applies settings, sets up the optional header
	 * and starts the loading animation.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		contentViews = new ContentViews();
		contentViews.webView.setWebViewClient(new PageClient());
		chromeClient = new FullscreenChromeClient();
		contentViews.webView.setWebChromeClient(chromeClient);
		WebSettings settings = contentViews.webView.getSettings();
		// JavaScript is on in both modes; policy mode skips all the other settings below.
		settings.setJavaScriptEnabled(true);

		// Normal mode enables zoom gestures without the on-screen buttons, wide viewport with
		// overview scaling, DOM storage, app cache in the app cache directory and file access.
		if (!isPolicyMode) {
			settings.setAppCacheEnabled(isCacheEnabled);
			settings.setBuiltInZoomControls(true);
			settings.setSaveFormData(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
			settings.setJavaScriptEnabled(true);
			try {
				// Failures while turning off cross-origin file URL access are ignored so the
				// remaining settings still apply.
				settings.setAllowUniversalAccessFromFileURLs(false);
				settings.setAllowFileAccessFromFileURLs(false);
			} catch (Exception e) {
			}

			// isCacheEnabled is final and true, so LOAD_DEFAULT is the mode chosen.
			if (isCacheEnabled) {
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			settings.setDomStorageEnabled(true);
			String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
			settings.setAppCachePath(cacheDirPath);
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(true);
			// setMixedContentMode exists from API 21, hence the version check.
			if (Build.VERSION.SDK_INT >= 21) {
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
		contentViews.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		boolean isShowHeader = getIntent().getBooleanExtra(ARG_SHOW_HEADER, isHeaderEnabled);
		if (isShowHeader) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentViews.webView.getLayoutParams();
			if (layoutParams != null) {
				// Pushes the WebView down by the header's height so the header does not cover the
				// page.
				layoutParams.topMargin = ViewUtils.getViewHeight(contentViews.headerView);
			}

			contentViews.headerView.setVisibility(View.VISIBLE);
			contentViews.closeParent.setVisibility(View.VISIBLE);
			// The close area ends the activity through finish(), using its fade-out transition.
			contentViews.closeParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The popup menu is offered only outside policy mode, and only when the header is
			// shown.
			if (!isPolicyMode) {
				contentViews.shortMenuParent.setVisibility(View.VISIBLE);
				setPopupMenu();

				contentViews.shortMenuParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.show();
					}
				});
			} else {
				contentViews.shortMenuParent.setVisibility(View.GONE);
			}
		}

		// The loader runs from setup until a client callback stops it.
		startAnimation();
	}

	/**
	 * Hides the progress bar only when it is visible, so repeated calls from several callbacks do
	 * nothing more.
	 */
	private void hideProgressBar() {
		if (contentViews.progressBar.getVisibility() == View.VISIBLE) {
			contentViews.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes through the chrome client so the same teardown runs as when the web content exits
	 * fullscreen itself.
	 */
	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * Returns false when there is no intent or no extras; a missing ARG_IS_SHOW_POLICY key also
	 * reads as false.
	 */
	private boolean isPolicyIntent() {
		boolean isPolicy = false;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isPolicy = bundle.getBoolean(ARG_IS_SHOW_POLICY);
			}
		}
		return isPolicy;
	}
}
