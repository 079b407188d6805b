/*
 * Shows a square mini card for a web page, filling a favicon, title and url from the card
 * context's metadata, and runs an unattached WebView whose chrome client supplies icons. onAttach
 * builds the WebView, onCreateView loads the stored url, updateUrl loads each later page, and
 * onDetach destroys it. The page-icon and touch-icon paths both feed FaviconCache, gated by
 * touchIconFetching and by mIsExistCachedFavicon. getCurrentView builds a separate snapshot view
 * from the metadata.
 */
package com.cysanix.card.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.common.InnerMiniCard;
import com.cysanix.card.webview.favicon.FaviconCache;
import com.cysanix.cfw.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 미니카드 뷰 클래스
 */
public class WebViewMiniCardSquare extends InnerMiniCard {

	/**
	 * 기본 WebView
	 */
	private WebView mWebView;
	private Activity mActivity;

	/**
	 * 미니카드 타이틀
	 */
	private TextView mTitle;

	/**
	 * 미니카드 주소표시
	 */
	private TextView mUrl;

	/**
	 * 파비콘 이미지
	 */
	private ImageView mFavIcon;

	private View mCustomMiniCardView;

	/**
	 * Becomes true in onCreateView when stored icon bytes exist. It then blocks every later icon
	 * from either callback, because nothing here clears it.
	 */
	private boolean mIsExistCachedFavicon;

	/**
	 * Kept as a field so updateUrl can reset its touch-icon flag before each new page.
	 */
	private SquareChromeClient mChromeCliendt = new SquareChromeClient();

	private WebViewCardContext mWebViewCardContext;

	public WebViewMiniCardSquare(WebViewCardContext context) {
		super(context);
		mWebViewCardContext = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.d();

		mActivity = activity;
		// The WebView is created here because onAttach runs before onCreateView, which loads the
		// first url into it without a null check.
		mWebView = new WebView(mActivity);
		mWebView.setWebChromeClient(mChromeCliendt);
		mWebView.setWebViewClient(new SquarePageClient());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the platform page-icon database at the app-private icons directory.
		String databasePath = mContext.getDir("icons", Context.MODE_PRIVATE).getPath();
		WebIconDatabase.getInstance().open(databasePath);
		L.d();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		L.d();

		View view = super.onCreateView(inflater, container, savedInstanceState);

		mFavIcon = (ImageView) view.findViewById(R.id.mini_favicon);

		mTitle = (TextView) view.findViewById(R.id.mini_title);
		mUrl = (TextView) view.findViewById(R.id.mini_url);

		ViewGroup group = (ViewGroup) view.findViewById(R.id.mini_card_container);
		group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the container hands this card's context to the host callback.
				getCallback().onShowFullCard(mWebViewCardContext);
			}
		});

		byte[] data = (byte[]) mWebViewCardContext.getMetaInfo().get("icon");
		if (data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				mFavIcon.setImageBitmap(bitmap);
			}
			// Set even if the bytes fail to decode, so a corrupt stored icon still blocks new
			// icons.
			mIsExistCachedFavicon = true;
		}

		String url = (String) mWebViewCardContext.getMetaInfo().get("url");
		String title = (String) mWebViewCardContext.getMetaInfo().get("title");

		// Only an empty string selects the fixed fallback address and label. The url and mWebView
		// are used without null checks, so a url must be stored before the view is created.
		if (url.equals("")) {
			mWebView.loadUrl("http://m.naver.com");
			mTitle.setText("네이버");
			mUrl.setText("http://m.naver.com");
		} else {
			mWebView.loadUrl(url);
			mTitle.setText(title);
			mUrl.setText(url);

		}

		return view;
	}

	/**
	 * Shows the new title and clears the touch-icon flag. It passes FaviconCache a null bitmap,
	 * then loads the url so fresh icon callbacks follow.
	 */
	public void updateUrl(String title, String url) {

		if (mTitle != null) {
			mTitle.setText(title);
		}

		mChromeCliendt.touchIconFetching = false;
		FaviconCache.updateFavicon(mWebViewCardContext, mContext, mFavIcon, null, false);

		// If parsing succeeds, the URL's toString form is loaded. If it throws, for example on
		// text with no scheme, the raw string is loaded instead.
		URL faviconUrl = null;
		try {
			faviconUrl = new URL(url);
		} catch (Exception exception) {
		}
		if (mWebView != null) {
			if (faviconUrl != null) {
				mWebView.loadUrl(faviconUrl.toString());
			} else {
				mWebView.loadUrl(url);
			}
		}
		// A url that FaviconCache reports as hidden keeps the previous address in the label.
		if (!FaviconCache.isHiddenUrl(url) && mUrl != null) {
			mUrl.setText(url);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.d();
	}

	@Override
	public void onStart() {
		super.onStart();
		L.d();
	}

	@Override
	public void onResume() {
		super.onResume();
		L.d();
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d();
	}

	@Override
	public void onStop() {
		super.onStop();
		L.d();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		L.d();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.d();
		if (mWebView != null) {
			// After this the WebView is null, so updateUrl no longer loads pages.
			mWebView.destroy();
			mWebView = null;
		}
	}

	class SquarePageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
	}

	class SquareChromeClient extends WebChromeClient {

		/**
		 * Set when a touch-icon url arrives and cleared by updateUrl. While it is set,
		 * onReceivedIcon ignores page icons.
		 */
		private boolean touchIconFetching = false;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			// 이미 앞에서 touch icon을 처리 했으면 까짓것 처리를 하지 않는다.
			if (!touchIconFetching && !mIsExistCachedFavicon) {

				// Page icons pass true to FaviconCache, while downloaded touch icons pass false.
				FaviconCache.updateFavicon(mWebViewCardContext, mContext, mFavIcon, icon, true);
			}

			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTouchIconUrl(final WebView view, final String url, boolean precomposed) {
			touchIconFetching = true;
			// Fetches the touch icon on a worker thread and applies it on the UI thread in
			// onPostExecute. Errors are logged and yield null.
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {

					Bitmap favicon = null;
					HttpURLConnection conn = null;
					InputStream is = null;
					try {

						URL iconUrl = new URL(url);
						conn = (HttpURLConnection) iconUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();
						is = conn.getInputStream();
						if (is != null) {
							// Non-image data decodes to null, which applyFavicon then ignores.
							favicon = BitmapFactory.decodeStream(is);
						} else {
							favicon = null;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
					return favicon;
				}

				@Override
				protected void onPostExecute(Bitmap favicon) {

					applyFavicon(favicon);
				}

				private void applyFavicon(Bitmap favicon) {

					// A null download result, or an icon already cached in the metadata, leaves
					// the favicon unchanged.
					if (null != favicon && !mIsExistCachedFavicon) {
						FaviconCache.updateFavicon(mWebViewCardContext, mContext, mFavIcon, favicon, false);
					}
					super.onPostExecute(favicon);
				}

			}.execute();
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	@Override
	public int getCardLayout() {
		L.d();
		return R.layout.cv10_web_mini_card_square;
	}

	@Override
	public void onSelected() {
		super.onSelected();
		L.d();
	}

	@Override
	public void update() {
		L.d();

	}

	@Override
	public View getCurrentView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates a fresh view with no parent from the current metadata. It does not affect the
		// live card's fields or its WebView.
		View view = inflater.inflate(getCardLayout(), null);
		ImageView favicon = (ImageView) view.findViewById(R.id.mini_favicon);
		TextView title = (TextView) view.findViewById(R.id.mini_title);
		TextView url = (TextView) view.findViewById(R.id.mini_url);
		byte[] data = (byte[]) mWebViewCardContext.getMetaInfo().get("icon");
		if (data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				favicon.setImageBitmap(bitmap);
			}
		}
		String titles = (String) mWebViewCardContext.getMetaInfo().get("title");
		String urls = (String) mWebViewCardContext.getMetaInfo().get("url");
		title.setText(titles);
		url.setText(urls);

		return view;
	}
}
