package com.cysanix.cardviewer.fragment.login;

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

import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;

/**
 * 로그인 웹 뷰 프래그먼트
 */
public class LoginWebViewFragment extends LoginBaseFragment {
	
	// *** === 변수 선언 시작  === ***

	// === Data ===
	// From Login Fragment Id
	private LoginConstants.LoginFragmentId mFromLoginFragmentId;
	// Title Bar Title
	private String mTitle;
	// Server Url
	private String mServerUrl;
	
	// === View ===
	// Web Setting
	private WebSettings mWebSettings;
	// Web Veiw
	private WebView mWviewLogin;

	// *** === 변수 선언 끝  === ***
	
	
	public LoginWebViewFragment() {
	}

	/**
	 * 생성자
	 */
	public LoginWebViewFragment(Object object) {
		// The argument must be a Bundle carrying the return page id, the title and the URL; kept as
		// the arguments, it also reaches a page that the system re-creates.
		setArguments((Bundle)object);
	}

	// *** === Life Cycle 시작  === ***

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView must be set before initView looks up its children.
		mRootView = inflater.inflate(R.layout.fragment_login_webview, container, false);
		
		initData();
		initView();
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resumeData();
	}
	// *** === Life Cycle 종료  === ***	


	// *** === abstract 함수 시작 === ***
	@Override
	public boolean onFragmentBackPressed() {
		
		// Back first walks the page history and leaves only when none remains.
		if ((mWviewLogin != null) && mWviewLogin.canGoBack()) {
			mWviewLogin.goBack();
		} else {
			moveToBeforeFragment();
		}


		
		return true;
	}

	/**
	 * Marks this page as outside the login flow.
	 */
	@Override
	public boolean isLoginProcess() {
		// 로그인 페이지 아님
		return false;
	}

	@Override
	public void onFacebookLoginSuccess(GraphUser graphUser) {
	}

	@Override
	public void onFacebookLoginFail() {
	}
	
	@Override
	public void onKaKaoLoginSuccess(UserProfile userProfile) {	
	}
	
	@Override
	public void onKaKaoLoginFail() {		
	}
	// *** === abstract 함수 종료 === ***
	
	
	// *** === init 함수 시작 === ***
	/**
	 * 데이터 초기화
	 */
	private void initData() {
		Bundle bundle = getArguments();
		
		mFromLoginFragmentId = (LoginConstants.LoginFragmentId)bundle.getSerializable("KEY_LOGIN_FRAGMENT_ID");	
		mTitle = bundle.getString("KEY_TITLE_BAR_TITLE");
		mServerUrl = bundle.getString("KEY_SERVER_URL");
	}

	/**
	 * 레이아웃 초기화
	 */
	private void initView() {
		initTitleBarView();
		initWebView();
	}
	
	/**
	 * 타이틀바 관련 뷰 초기화
	 */
	private void initTitleBarView() {
		ImageView iviewLoginWebViewTitleBarBack = (ImageView)mRootView.findViewById(R.id.iviewLoginWebviewTitleBarBack);
		iviewLoginWebViewTitleBarBack.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				// The title bar back leaves at once, unlike the hardware back.
				moveToBeforeFragment();
			}
		});
		
		TextView tviewLoginWebViewTitleBarTitle = (TextView)mRootView.findViewById(R.id.tviewLoginWebviewTitleBarTitle);
		tviewLoginWebViewTitleBarTitle.setText(mTitle);
	}

	/**
	 * 웹 뷰 초기화
	 */
	private void initWebView() {
		mWviewLogin = (WebView)mRootView.findViewById(R.id.wviewLogin);
		
		mWebSettings = mWviewLogin.getSettings();
		// 확대,축소 기능 사용 안 함
		mWebSettings.setBuiltInZoomControls(false);
		// 자바스크립트 허용
		mWebSettings.setJavaScriptEnabled(true);
		// 플러그인 설정
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		// 웹뷰 클라이언트 설정
		mWviewLogin.setWebViewClient(new LoginWebViewClient());
	}
	
	/**
	 * Resume Data
	 */
	private void resumeData() {
		// Reloads mServerUrl on every resume, so in-page navigation starts over.
		mWviewLogin.loadUrl(mServerUrl);		
	}
	// *** === init 함수 종료 === ***	

	
	// *** === 타이틀바 클릭 액션 처리 시작 === ***

	/**
	 * 타이틀바 백버튼 액션 처리
	 */
	private void moveToBeforeFragment() {
		((LoginActivity)mActivity).loadLoginContentFragment(mFromLoginFragmentId, null, null);
	}

	// *** === 타이틀바 클릭 액션 처리 종료 === ***

	
	// *** === 액션 처리 시작 === ***
	/***
	 * 로그인 웹 뷰 클라이언트
	 */
	private class LoginWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens inside this WebView; true tells it the load was already handled.
			view.loadUrl(url);
			
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	// *** === 액션 처리 종료 === ***

}
