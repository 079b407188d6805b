package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;

/*******************************************************
 * <pre>
 * 메인 메뉴 WebView 화면
 * </pre>
 *
 *******************************************************/
public class MainMenuWebViewFragment extends MainMenuBaseFragment {

	/**
	 * Menu fragment to return to on back. If it is null, back closes the activity instead.
	 */
	private LoginConstants.MainMenuFragmentId mMainMenuFragmentId; // MainMenu 에서 선택한 메뉴 저장
	private String mTitle; // 타이틀
	private String mServerUrl; // WebView Url
	private WebView mWviewMainMenu; // WebView
	private WebSettings mWebSettings;

	public MainMenuWebViewFragment() {

	}

	/**
	 * Any param other than a Bundle leaves the title, URL and return menu null.
	 */
	public MainMenuWebViewFragment(Object param) {
		if (param == null || !(param instanceof Bundle)) {
			return;
		}

		Bundle b = (Bundle) param;
		// These keys must match the ones the caller puts into the Bundle.
		mMainMenuFragmentId = (LoginConstants.MainMenuFragmentId) b.getSerializable("KEY_MAIN_MENU_FRAGMENT_ID");
		mTitle = b.getString("KEY_TITLE_BAR_TITLE");
		mServerUrl = b.getString("KEY_SERVER_URL");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_main_menu_webview, container, false);

		initData();
		initView();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeData();
	}

	/**
	 * Back Key 입력 처리
	 * 
	 * @return true 면 backKey Event 를 consume 한다.
	 */
	@Override
	public boolean onFragmentBackPressed() {
		// Steps back through the WebView history first. The fragment is left only when there is no
		// page to go back to.
		if (mWviewMainMenu != null && mWviewMainMenu.canGoBack()) {
			mWviewMainMenu.goBack();
		} else {
			moveToBeforeFragment();
		}

		// Always consumes the back event.
		return true;
	}

	/*******************************************************
	 * <pre>
	 * 	MainMenuWebViewFragment 초기화
	 * </pre>
	 *******************************************************/
	private void initData() {
	}

	private void initView() {
		initTitleBarView();
		initWebView();
	}

	private void initTitleBarView() {
		ImageView iviewTitleBarBack = (ImageView) mRootView.findViewById(R.id.iviewMainMenuWebviewTitleBarBack);
		iviewTitleBarBack.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				// Unlike the hardware back key, the title bar button skips the WebView history.
				moveToBeforeFragment();
			}
		});

		TextView tviewTitleBarBack = (TextView) mRootView.findViewById(R.id.tviewMainMenuWebviewTitleBarTitle);
		tviewTitleBarBack.setText(mTitle);
	}

	/*******************************************************
	 * <pre>
	 * 	WebView 초기 설정
	 * </pre>
	 *******************************************************/
	private void initWebView() {
		mWviewMainMenu = (WebView) mRootView.findViewById(R.id.wviewMainMenu);
		mWebSettings = mWviewMainMenu.getSettings();

		// 줌 버튼 없애기
		mWebSettings.setBuiltInZoomControls(false);

		// 자바스크립트 사용 설정
		mWebSettings.setJavaScriptEnabled(true);

		// 플러그인 사용
		mWebSettings.setPluginState(WebSettings.PluginState.ON);

		/**
		 * 현재 url 을 다시 loading 하는지, 다시 loading 하지 않는지를 설정 Webview client 를 설정하지 않았을 경우, 부라우저가 열린다.
		 * WebviewClient.shouldOverrideUrlLoading()을 Override하여, 외부 브라우저가 열리지 않게 한다.
		 * 
		 */
		mWviewMainMenu.setWebViewClient(new PageWebViewClient());
	}

	/*******************************************************
	 * <pre>
	 * 	MainMenuWebViewFragment 재시작
	 * </pre>
	 *******************************************************/
	private void resumeData() {
		// Reloads mServerUrl on every resume, replacing whatever page was showing.
		mWviewMainMenu.loadUrl(mServerUrl);
	}

	/*******************************************************
	 * <pre>
	 * 	이전 Fragment 로 이동
	 * </pre>
	 *******************************************************/
	private void moveToBeforeFragment() {
		if (mMainMenuFragmentId != null) {
			((MainMenuActivity) mActivity).loadLoginContentFragment(mMainMenuFragmentId, null);
		} else {
			((MainMenuActivity) mActivity).exitActivity();
		}
	}

	/*******************************************************
	 * <pre>
	 * 	WebViewClient
	 * </pre>
	 *******************************************************/
	private class PageWebViewClient extends WebViewClient {
		/**
		 * 주어진 url 을 현재 WebView 에서 load 한다. return true; : 시스템이 처리하지 않으며, 현재 WebView 가 계속 처리하도록 함.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL, whatever its scheme, loads in this WebView. Returning true keeps the
			// system from handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 웹페이지 로딩이 완료되었을 때
			super.onPageFinished(view, url);
		}
	}
}
