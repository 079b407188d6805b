/*
 * Runs the login choice screen. The user either types an email and password or taps the Facebook
 * or Kakao button, and each path builds a RequestMemberLoginObject for requestLogin. A successful
 * login stores the returned auth value and chains into requestInformation. When that succeeds, the
 * user is marked logged in and the activity exits with RESULT_OK. If the server reports an unknown
 * user, the additional-info page opens, carrying the SNS profile or the typed email. mLoginType,
 * set by the last button touched, picks that branch. mRootViewOriginalY, captured after layout,
 * lets the keyboard code lift the root view and later put it back.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.LoginConstants.ErrorCode;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.LoginConstants.LoginType;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.custom.CustomEditText;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestMemberInformationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLoginObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberInformationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLoginObject;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.Arrays;

/**
 * 로그인 선택 프래그먼트
 */
public class LoginSelectionFragment extends LoginBaseFragment {

	// *** === 변수 선언 시작  === ***

	// === Data ===
	// 로그인 타입
	private LoginConstants.LoginType mLoginType;
	
	// === Facebook 회원 로그인 관련
	// Facebook GraphUser(해당 정보는 Additional Fragment에서 랜더링 필요하여 저장, 일회성)
	private GraphUser mGraphUser = null;

	// === Kakao 회원 로그인 관련
	// Kakao UserProfile(해당 정보는 Additional Fragment에서 랜더링 필요하여 저장, 일회성)
	private UserProfile mKaKaoUserProfile = null;
	
	// === Data Interface === 회원 로그인 관련
	private RequestMemberLoginObject mRequestMemberLoginObject;
	/**
	 * Built only in requestLogin's success branch, from the returned auth value and the uid of the
	 * login request that succeeded.
	 */
	private RequestMemberInformationObject mRequestMemberInformationObject;
	
	// === 패스워드 길이 최소 값 
	private final int SIZE_PASSWIRD_MIN = 8;
	
	// === View ===
	// 이메일 로그인 선택 view
	private View mLlLoginSelectionEmailLogin;
	// 이메일 입력 Edittext
	private CustomEditText mEtviewLoginEmail;
	// 패스워드 입력 Edittext
	private CustomEditText mELoginPassword;
	// 이메일 로그인 버튼
	private Button mBtnEmailLoginOk;
	
	// Root view Y축 원복 정보(rootview y 값 조절 불가를 위한 정보, init 시 초기화)
	private float mRootViewOriginalY;
	
	/**
	 * Created in initData and passed to every showSoftInput call here, so the keyboard's shown or
	 * hidden result comes back to this fragment.
	 */
	private SoftInputResultReceiver mSoftInputResultReceiver;
	
	// 키보드 상태 값 처리를 위한 class
	public class SoftInputResultReceiver extends ResultReceiver{

		public SoftInputResultReceiver() {
			// A null Handler makes onReceiveResult run on whichever thread delivers the result,
			// not on the main thread.
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			
			switch(resultCode){
			case InputMethodManager.RESULT_HIDDEN:
				L.d("RESULT_HIDDEN");
				
				// When the keyboard hides, the root view goes back to the Y recorded after the
				// first layout.
				mRootView.setY(mRootViewOriginalY);
				break;
				
			case InputMethodManager.RESULT_SHOWN:
				L.d("RESULT_SHOWN");
								
				// The lift is posted to mKeyBoardHandler, which runs it on the looper of the
				// thread that built this fragment, instead of changing the view from this
				// callback.
				mKeyBoardHandler.sendEmptyMessage(IDX_KEYBOARD_SHOW);
				
				break;
			}
		}
	}
	
	// 키보드 Show 될 때 UI 변화 처리를 위한 핸들러 인덱스
	private final int IDX_KEYBOARD_SHOW = 100;
	
	/**
	 * 키보드 Show 될 때 UI 변화 처리를 위한 핸들러
	 */
	Handler mKeyBoardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case IDX_KEYBOARD_SHOW:
				// The shift starts from the root view's current Y, not from the saved original.
				float currentSoftKeyboardWillShowRootViewY = mRootView.getY();
				// Twice the email form's height serves as the lift distance. For example, a 250 px
				// form from Y 0 gives a new Y of -500.
				int softKeyboardHeightTemp = (mLlLoginSelectionEmailLogin.getHeight() * 2);
				float newRootViewShowKeyboardY = currentSoftKeyboardWillShowRootViewY - softKeyboardHeightTemp;
				
				mRootView.setY(newRootViewShowKeyboardY);
								
				break;
			}
		}
	};	

	// === Listener === 
	// Keypad Focusing
	View.OnTouchListener mSoftKeyboardOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-down event is handled; move and up events fall through untouched.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
				// Equality with the saved Y means the view is not lifted yet, so the keyboard is
				// requested only on that first touch and not again while it is already shifted.
				float currentRootViewY = mRootView.getY();
				
				// EditText 가 포커싱 된 상태와 포커싱이 안된 상태로 나뉨(최초 포커싱 때만 처리됨, focusable = false 때로 focus 얻는 것 방지
				if (mRootViewOriginalY == currentRootViewY ) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Any view other than the email field is treated as the password field, since
					// only these two carry this listener.
					if (v.getId() == R.id.etviewLgoinSelectionEmailLoginEmail) {
						L.d("mEtviewLoginEmail");
						
						mEtviewLoginEmail.requestFocus();
						imm.showSoftInput(mEtviewLoginEmail, InputMethodManager.SHOW_IMPLICIT, mSoftInputResultReceiver);
					} else {
						L.d("mELoginPassword");
						
						mELoginPassword.requestFocus();
						imm.showSoftInput(mELoginPassword, InputMethodManager.SHOW_IMPLICIT, mSoftInputResultReceiver);
					}
				}
			}

			// Returning false lets the EditText still handle the touch itself, for cursor
			// placement and focus.
			return false;
		}
	};
	
	// 커스텀 Edittext backpressed listener
	CustomEditText.BackPressedListener mCustomEditTextBackPressedListener = new CustomEditText.BackPressedListener() {

		@Override
		public void onBackPressed() {
			// The back key pressed inside either field restores the root view, because no
			// RESULT_HIDDEN result arrives for that dismissal here.
			mRootView.setY(mRootViewOriginalY);
		}
	};
	
	/**
	 * 클릭 리스너
	 */
	View.OnClickListener mLoginButtonOnClickListener = new ClickListener() {

		@Override
		public void onViewClick(View v) {
			if (v.getId() == R.id.btnLgoinSelectionEmailLoginOk) {
				// The selected state is set only by checkAccountInfo, so a click counts only when
				// both fields are filled and the password has at least SIZE_PASSWIRD_MIN
				// characters.
				if (mBtnEmailLoginOk.isSelected()) {
					mLoginType = LoginType.EMAIL;
					
					// 로그인 버튼 클릭 시 키보드 display 종료
					CommonUtils.hideSoftKeyboard(mActivity, mELoginPassword);
					
					// Restored here as well, since hiding the keyboard through CommonUtils does
					// not pass through the receiver.
					mRootView.setY(mRootViewOriginalY);
					
					// 이메일 로그인 처리 수행
					
					String loginAccount = mEtviewLoginEmail.getText().toString().trim();
					String loginPassword = mELoginPassword.getText().toString().trim();
					
					mRequestMemberLoginObject = new RequestMemberLoginObject();
					// The email path sends CommonUtils.toUid of the typed account as the uid,
					// while the SNS paths send the provider's own user id.
					mRequestMemberLoginObject.setUid(CommonUtils.toUid(loginAccount));
					// The password is trimmed, so leading and trailing spaces are never sent.
					mRequestMemberLoginObject.setPassword(loginPassword);
					mRequestMemberLoginObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
					
					// request Login
					requestLogin(mRequestMemberLoginObject);
					
					// This tracking event fires when the request is sent, before any server
					// response arrives.
					CardViewerEventTracker.sendEvent(mActivity, CardViewerEventTracker.Event.EVENT_LOGIN_EMAIL);
				}
				
			} else if (v.getId() == R.id.tviewLgoinSelectionEmailLoginFindPassword) {
				((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_FIND_PASSWORD, null, null);
			}
		}
	};
	
	// 이메일, 패스워드 입력 Edittext Watcher
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			// Every keystroke in either field re-runs the check, so the button turns on or off as
			// the user types.
			checkAccountInfo();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// *** === 변수 선언 끝  === ***
	
	
	/**
	 * 생성자
	 */
	public LoginSelectionFragment() {
	}

	// *** === Life Cycle 시작  === ***

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView must be set first, because initData and initView look up their child views in
		// it.
		mRootView = inflater.inflate(R.layout.fragment_login_selection, container, false);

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
		handleBackPressed();
		// Returning true tells the caller that back was fully handled: the app logs out of all
		// accounts and returns to the main login page.
		return true;
	}
	
	@Override
	public void onFacebookLoginSuccess(GraphUser graphUser) {
		// The profile is kept so that a not-found answer can hand it to the additional-info page.
		mGraphUser = graphUser;
				
		mRequestMemberLoginObject = new RequestMemberLoginObject();
		mRequestMemberLoginObject.setUid(mGraphUser.getId());
		// The Facebook token held by LoginActivity is sent in the password slot; the Kakao path
		// does the same with its own token.
		mRequestMemberLoginObject.setPassword(((LoginActivity)mActivity).getFaceBookToken());
		mRequestMemberLoginObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
					
		requestLogin(mRequestMemberLoginObject);
	}

	@Override
	public void onFacebookLoginFail() {
	}
	
	@Override
	public void onKaKaoLoginSuccess(UserProfile userProfile) {
		L.d();
		mKaKaoUserProfile = userProfile;
		
		mRequestMemberLoginObject = new RequestMemberLoginObject();
		// The Kakao id is turned into a String, because the request uid is a String.
		mRequestMemberLoginObject.setUid(String.valueOf(mKaKaoUserProfile.getId()));
		mRequestMemberLoginObject.setPassword(((LoginActivity)mActivity).getKaKaoToken());
		mRequestMemberLoginObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
		
		requestLogin(mRequestMemberLoginObject);
	}
	
	@Override
	public void onKaKaoLoginFail() {		
	}
	
		
	/**
	 * True marks this page as part of the login flow, unlike the web view page.
	 */
	@Override
	public boolean isLoginProcess() {
		// 로그인 페이지
		return true;
	}
	// *** === abstract 함수 종료 === ***
	
	
	// *** === init 함수 시작 === ***
	/**
	 * 데이터 초기화
	 */
	private void initData() {
		
		// 키패드 조절 window 속성 설정
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 키보드 display 처리를 위한 ResultReceiver
		mSoftInputResultReceiver = new SoftInputResultReceiver();
	}

	/**
	 * 레이아웃 초기화
	 */
	private void initView() {
		initTitleBarView();
		initSnsLoginButtonView();
		// initLoginEmailView must run before setComponentColor, which uses mBtnEmailLoginOk.
		initLoginEmailView();
		
		// onCreateView 때는 해당 되는 모듈 수행 이전이기 때문에 Post에 던져서 후 처리 시 수행
		mRootView.post(new Runnable() {
			
			// post delays this until queued UI work, including layout, has run, so getY gives the
			// placed position. Until then, mRootViewOriginalY stays 0.0f.
			@Override
			public void run() {
				// 해당 시점의 RootView 의 y 값이 원본 값
				mRootViewOriginalY = mRootView.getY();
				L.d("mRootViewOriginalY : " + mRootViewOriginalY);
			}
		});
		
		setComponentColor();
	}
	
	/**
	 * 구성 뷰 컬러값 셋팅
	 */
	private void setComponentColor() {
		
		// If the theme resource is missing, the exception is caught and the button keeps its
		// layout background.
		try {
			// HomeWallpaper Color 로 뷰 테마 값 셋팅
			int homeWallpaperColor = PageController.getInstance().getHomeColor(mActivity);
			// The button background follows the ColorTheme matched to the home wallpaper color.
			ColorTheme colorTheme =ColorTheme.fromColor(homeWallpaperColor);
			mBtnEmailLoginOk.setBackgroundResource(colorTheme.getButtonBackground());
		} catch (Resources.NotFoundException e) {
			e.getMessage();
		}		
	}
	
	private void resumeData() {		
	}
	
	/**
	 * 타이틀바 관련 뷰 초기화
	 */
	private void initTitleBarView() {
		ImageView iviewTitleBarBack = (ImageView)mRootView.findViewById(R.id.iviewLgoinSelectionInfoTitleBarBack);
		iviewTitleBarBack.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				handleBackPressed();
			}
		});
	}
	
	/**
	 * SNS 로그인 관련 버튼 뷰 초기화
	 */
	private void initSnsLoginButtonView() {
		// Facebook
		LoginButton fb_loginButton = (LoginButton) mRootView.findViewById(R.id.btnLoginSelectionLoginFaceBook);
		// 최초 로그인 시 요구할 permission 설정. public_profile, 생년(user_birthday), 이메일(email)
		fb_loginButton.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "email"));
		// This touch listener sets the login type on every event, so the not-found branch of
		// requestLogin knows which profile to forward.
		fb_loginButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLoginType = LoginType.FACEBOOK;
				
				// On finger-up with a Facebook session already open, the last built request is
				// sent again, and true consumes the touch so the button does not start a new
				// login.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The Facebook tracking event is sent on every finger-up, whether or not a
					// session is already open.
					CardViewerEventTracker.sendEvent(mActivity, CardViewerEventTracker.Event.EVENT_LOGIN_FACEBOOK);
					
					// 사용자가 콜백을 받았는지 여부 확인 하여 처리
					if (((LoginActivity)mActivity).isFaceBookSessionOpened()) {
						// 다시 현재 상태 Request
						requestLogin(mRequestMemberLoginObject);
						
						// If no request was built yet, mRequestMemberLoginObject is null, and
						// requestLogin then does nothing.
						return true;
					}
				}
				
				// Returning false lets the Facebook LoginButton run its own login flow.
				return false;
			}
		});
		
		// KaKao
		com.kakao.widget.LoginButton kakaoLinkLoginButton = (com.kakao.widget.LoginButton) mRootView.findViewById(R.id.btnLoginSelectionLoginKaKaoTalk);
		kakaoLinkLoginButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// As with Facebook, the type is set on every touch event.
				mLoginType = LoginType.KAKAO;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CardViewerEventTracker.sendEvent(mActivity, CardViewerEventTracker.Event.EVENT_LOGIN_KAKAO);
					
					// 사용자가 콜백을 받았는지 여부 확인 하여 처리
					if (((LoginActivity)mActivity).isKaKaoSessionOpened()) {
						// 다시 현재 상태 Request
						requestLogin(mRequestMemberLoginObject);
						
						return true;
					} else {
						// 로그인 Request 이후 Callback 이 오지 않았으므로 callback 오면 현재 설정에 의해 로그인 요청
						((LoginActivity)mActivity).setRequestLoginToKaKao(true);
						
						// The activity is flagged to send the login request once the Kakao
						// callback arrives, and false lets the Kakao button continue its own flow.
						return false;
					}
				}
				
				return false;
			}
		});
	}

	/**
	 * 이메일 로그인 관련 뷰 초기화
	 */
	private void initLoginEmailView() {
		
		// This container's height sets how far the keyboard handler lifts the screen.
		mLlLoginSelectionEmailLogin = mRootView.findViewById(R.id.llLoginSelectionEmailLoginItem);
		
		mEtviewLoginEmail = (CustomEditText)mRootView.findViewById(R.id.etviewLgoinSelectionEmailLoginEmail);
		mEtviewLoginEmail.setOnTouchListener(mSoftKeyboardOnTouchListener);
		mEtviewLoginEmail.setCustomEditTextBackPressedListener(mCustomEditTextBackPressedListener);
				
		mELoginPassword = (CustomEditText)mRootView.findViewById(R.id.etviewLgoinSelectionEmailLoginPassword);
		mELoginPassword.setOnTouchListener(mSoftKeyboardOnTouchListener);
		mELoginPassword.setCustomEditTextBackPressedListener(mCustomEditTextBackPressedListener);
		
		mBtnEmailLoginOk = (Button)mRootView.findViewById(R.id.btnLgoinSelectionEmailLoginOk);
		mBtnEmailLoginOk.setOnClickListener(mLoginButtonOnClickListener);
		
		// The watchers are attached before setGoogleAccount fills in the email, so the prefilled
		// text already runs checkAccountInfo.
		mEtviewLoginEmail.addTextChangedListener(mTextWatcher);
		mELoginPassword.addTextChangedListener(mTextWatcher);
		
		TextView tviewFindPassword = (TextView)mRootView.findViewById(R.id.tviewLgoinSelectionEmailLoginFindPassword);
		// The find-password text shares the click listener, which tells the two apart by view id.
		tviewFindPassword.setOnClickListener(mLoginButtonOnClickListener);
		
		// 기기 GoogleAccount setting
		setGoogleAccount();
		
		// This runs after setGoogleAccount, so it is the last keyboard request made during setup.
		CommonUtils.hideSoftKeyboard(mActivity, mEtviewLoginEmail);
	}
	
	/**
	 * 기기 GoogleAccount setting
	 */
	private void setGoogleAccount() {
		String googleAccount = ((LoginActivity)mActivity).getGoogleAccount();
		
		if (CommonUtils.isNotEmpty(googleAccount)) {
			String[] accountList = googleAccount.split("/");
			
			mEtviewLoginEmail.setText(accountList[0]);
			// With the email prefilled, focus and the keyboard go straight to the password field.
			mELoginPassword.requestFocus();
			
			CommonUtils.showSoftKeyboard(mActivity, mELoginPassword);
		} else {
			mEtviewLoginEmail.requestFocus();
			
			CommonUtils.showSoftKeyboard(mActivity, mEtviewLoginEmail);
		}
	}
	
	/**
	 * 계정 정보 검토
	 */
	private boolean checkAccountInfo() {
		String loginAccount = mEtviewLoginEmail.getText().toString().trim();
		String loginPassword = mELoginPassword.getText().toString().trim();
		
		boolean checkComplete = false;
		
		// Both values are trimmed first. For example, the password "abc1234" (7 characters) leaves
		// the button off, and "abc12345" turns it on.
		checkComplete = (CommonUtils.isNotEmpty(loginAccount) && CommonUtils.isNotEmpty(loginPassword)
						 && (loginPassword.length() >= SIZE_PASSWIRD_MIN));
		
		if (checkComplete) {			
			mBtnEmailLoginOk.setSelected(true);
			mBtnEmailLoginOk.setClickable(true);			
		} else {
			mBtnEmailLoginOk.setSelected(false);
			// Making the button unclickable blocks clicks even apart from the selected check in
			// the click listener.
			mBtnEmailLoginOk.setClickable(false);
		}
		
		return checkComplete;
	}
	
	// *** === init 함수 종료 === ***	

	
	// *** === 타이틀바 클릭 액션 처리 시작 === ***

	/**
	 * 타이틀바 백버튼 액션 처리
	 */
	private void handleBackPressed() {
		((LoginActivity)mActivity).requestLogoutAll();
		((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_MAIN, null, null);
	}

	// *** === 타이틀바 클릭 액션 처리 종료 === ***

	
	// *** === 액션 처리 시작 === ***

	/**
	 * 로그인 실행 요청
	 */
	private void requestLogin(final RequestMemberLoginObject requestObject) {

		ApiClient apiClient = ApiClient.getInstance();
		
		// A null request shows no dialog and sends nothing.
		if (requestObject != null) {
			showProgressDialog(mActivity.getString(R.string.common_dialog_login));
			
			apiClient.requestMemberLogin(requestObject, new Response.Listener<JsonParsableObject>() {
	
				@Override
				public void onResponse(JsonParsableObject jsonParsableObject) {
									
					if ((jsonParsableObject == null) || !(jsonParsableObject instanceof ResponseMemberLoginObject)) {
						showExceptionPopup(CommonUtils.getError(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));		
						
						return;
					}
					
					ResponseMemberLoginObject responseObject = (ResponseMemberLoginObject)jsonParsableObject;
					
					// On success the progress dialog stays open, and requestInformation hides it
					// when its own response arrives.
					if (responseObject.mResult == ResultCode.SUCCESS.getCode()) {
						
						// 로그인 성공
						// 사용자 정보 요청
						UserInfo userInfo = UserInfo.getInstance();
						// The auth value is saved on the UserInfo singleton before the member
						// information request is sent.
						userInfo.setAuthValue(responseObject.mAuthValue);
						
						mRequestMemberInformationObject = new RequestMemberInformationObject();
						mRequestMemberInformationObject.setAuthValue(responseObject.mAuthValue);
						mRequestMemberInformationObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
						// The uid is copied from the login request, so both calls name the same
						// account.
						mRequestMemberInformationObject.setUid(requestObject.getUid());
						
						requestInformation(mRequestMemberInformationObject);
						
					} else if (ResultCode.NOT_FOUND_USER.getCode() == responseObject.mResult) {
						// 미 가입 회원
						hideProgressDialog();
						
						// email data 값 조정
						if (mLoginType != LoginType.EMAIL) {
							// 추가 정보 입력
							((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO, mLoginType, (mLoginType == LoginType.FACEBOOK) ? mGraphUser : mKaKaoUserProfile);
						} else {
							// For email sign-up, the typed address goes in a Bundle under
							// KEY_GOOGLE_ACCOUNT instead of an SNS profile.
							String googleAccount = mEtviewLoginEmail.getText().toString().trim();
							
							Bundle additionalInfoBundle = new Bundle();
							additionalInfoBundle.putString("KEY_GOOGLE_ACCOUNT", googleAccount);
							
							// 추가 정보 입력
							((LoginActivity)mActivity).loadLoginContentFragment(LoginFragmentId.ID_LOGIN_FRAGMENT_ADDITIONAL_INFO, mLoginType, additionalInfoBundle);
						}

					} else {
						
						// Any other result code is turned into an error through
						// ResultCode.fromCode and shown in a popup.
						showExceptionPopup(ResultCode.fromCode(responseObject.mResult));
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
					// Network or parse failures from Volley are shown through the same popup.
					showExceptionPopup(error);
				}
			});
		}		
	}

	/**
	 * 사용자 Data 요청
	 */
	private void requestInformation(RequestMemberInformationObject requestMemberInformationObject) {
		
		ApiClient apiClient = ApiClient.getInstance();
		
		if (requestMemberInformationObject != null) {
			apiClient.requestMemberInformation(requestMemberInformationObject, new Response.Listener<JsonParsableObject>() {

				@Override
				public void onResponse(JsonParsableObject jsonParsableObject) {
					
					if ((jsonParsableObject == null) || !(jsonParsableObject instanceof ResponseMemberInformationObject)) {
						showExceptionPopup(CommonUtils.getError(mActivity, ErrorCode.UNEXPECTED_ERROR.getCode()));	
												
						return;
					}
					
					// The progress dialog started in requestLogin is hidden here once a valid
					// response type arrives.
					hideProgressDialog();
					
					ResponseMemberInformationObject responseObject = (ResponseMemberInformationObject) jsonParsableObject;
					
					if (responseObject.mResult == ResultCode.SUCCESS.getCode()) {
						
						// 성공
						if (responseObject.mUserInfo != null) {
							
							UserInfo userInfo = UserInfo.getInstance();
							// The login flag is set before the profile is stored, and the activity
							// exits only when mUserInfo is non-null. With a null mUserInfo,
							// nothing more happens.
							userInfo.setLogin(true);
							userInfo.setUserInfo(responseObject.mUserInfo);
							
							// 종료 처리
							((LoginActivity)mActivity).exitResultActivity(Activity.RESULT_OK, null);
						}
					} else {
						
						// 회원 정보 요청 실패 시 팝업
						showExceptionPopup(ResultCode.fromCode(responseObject.mResult));
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
					// A failure on this second request is shown the same way as a login failure.
					showExceptionPopup(error);
				}
			});
		}
	}
	// *** === 액션 처리 종료 === ***

}
