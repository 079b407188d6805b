package com.cysanix.cardviewer.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.constant.LoginConstants.LoginType;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.fragment.login.LoginAdditionalInfoFragment;
import com.cysanix.cardviewer.fragment.login.LoginBaseFragment;
import com.cysanix.cardviewer.fragment.login.LoginChangePasswordFragment;
import com.cysanix.cardviewer.fragment.login.LoginEditProfileFragment;
import com.cysanix.cardviewer.fragment.login.LoginFindPasswordFragment;
import com.cysanix.cardviewer.fragment.login.LoginMainFragment;
import com.cysanix.cardviewer.fragment.login.LoginProfileFragment;
import com.cysanix.cardviewer.fragment.login.LoginSelectionFragment;
import com.cysanix.cardviewer.fragment.login.LoginWebViewFragment;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.kakao.APIErrorResult;
import com.kakao.AuthType;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;

/**
 * The member account screens: it shows one login fragment at a time (main, e-mail log-in,
 * sign-up details, profile, profile edit, password change and reset, terms) in its container,
 * chosen by the KEY_LOGIN_FRAGMENT_ID extra (the profile for a member who is logged in, else the
 * main screen). It holds the Facebook and Kakao sessions the fragments sign in with.
 */
public class LoginActivity extends BaseActivity {
	private LoginBaseFragment mCurFragment;
	/** The sign-up form shown last; it keeps its view while a terms page is read. */
	private LoginAdditionalInfoFragment mAdditionalInfo;

	private final SessionCallback mKakaoCallback = new SessionCallback() {
		@Override
		public void onSessionOpened() {
			// the screen signs in with the Kakao user's profile
			UserManagement.requestMe(new MeResponseCallback() {
				@Override
				protected void onSuccess(UserProfile userProfile) {
					if (mCurFragment != null) {
						mCurFragment.onKaKaoLoginSuccess(userProfile);
					}
				}

				@Override
				protected void onNotSignedUp() {
					onSessionClosed(null);
				}

				@Override
				protected void onSessionClosedFailure(APIErrorResult errorResult) {
					onSessionClosed(null);
				}

				@Override
				protected void onFailure(APIErrorResult errorResult) {
					onSessionClosed(null);
				}
			});
		}

		@Override
		public void onSessionClosed(KakaoException exception) {
			if (mCurFragment != null) {
				mCurFragment.onKaKaoLoginFail();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		StatusBarUtils.setStatusBarColor(this, PageController.getInstance().getHomeColor(this));
		LoginFragmentId fragmentId = (LoginFragmentId) getIntent().getSerializableExtra("KEY_LOGIN_FRAGMENT_ID");
		if (fragmentId == null) {
			fragmentId = UserInfo.getInstance().isLoggedIn() ? LoginFragmentId.ID_LOGIN_FRAGMENT_PROFILE : LoginFragmentId.ID_LOGIN_FRAGMENT_MAIN;
		}
		loadLoginContentFragment(fragmentId, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurFragment == null || !mCurFragment.onFragmentBackPressed()) {
				exitActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public LoginBaseFragment getCurFragment() {
		return mCurFragment;
	}

	/** Shows a login screen; loginType and data go to the sign-up details and the terms page. */
	public void loadLoginContentFragment(LoginFragmentId fragmentId, LoginType loginType, Object data) {
		LoginBaseFragment fragment;
		switch (fragmentId) {
		case ID_LOGIN_FRAGMENT_SELECTION:
			fragment = new LoginSelectionFragment();
			break;
		case ID_LOGIN_FRAGMENT_ADDITIONAL_INFO:
			// back from a terms page (no type given): the form as it was left
			if (loginType != null || mAdditionalInfo == null) {
				mAdditionalInfo = new LoginAdditionalInfoFragment(loginType, data);
			}
			fragment = mAdditionalInfo;
			break;
		case ID_LOGIN_FRAGMENT_PROFILE:
			fragment = new LoginProfileFragment();
			break;
		case ID_LOGIN_FRAGMENT_EDIT_PROFILE:
			fragment = new LoginEditProfileFragment();
			break;
		case ID_LOGIN_FRAGMENT_CHANGE_PASSWORD:
			fragment = new LoginChangePasswordFragment();
			break;
		case ID_LOGIN_FRAGMENT_FIND_PASSWORD:
			fragment = new LoginFindPasswordFragment();
			break;
		case ID_LOGIN_FRAGMENT_WEBVIEW:
			fragment = new LoginWebViewFragment(data);
			break;
		case ID_LOGIN_FRAGMENT_MAIN:
		default:
			fragment = new LoginMainFragment();
			break;
		}
		mCurFragment = fragment;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.flLoginContainer, fragment, fragmentId.getTag());
		ft.commitAllowingStateLoss();
	}

	public void exitActivity() {
		finish();
	}

	public void exitResultActivity(int result, Intent data) {
		setResult(result, data);
		finish();
	}

	// ---- sign-in services

	public boolean isFaceBookSessionOpened() {
		return com.facebook.Session.getActiveSession().isOpened();
	}

	public String getFaceBookToken() {
		return com.facebook.Session.getActiveSession().getAccessToken();
	}

	public boolean isKaKaoSessionOpened() {
		return Session.getCurrentSession().isOpened();
	}

	public String getKaKaoToken() {
		return Session.getCurrentSession().getAccessToken();
	}

	/** Signs in with Kakao; the current screen hears how it went. */
	public void setRequestLoginToKaKao(boolean request) {
		if (request) {
			Session.initializeSession(this, mKakaoCallback);
			Session.getCurrentSession().open(AuthType.KAKAO_TALK);
		}
	}

	/** The Google accounts of the device joined by "/" (the screens split them), or null. */
	public String getGoogleAccount() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		StringBuilder names = new StringBuilder();
		for (Account account : accounts) {
			names.append(names.length() > 0 ? "/" : "").append(account.name);
		}
		return accounts.length > 0 ? names.toString() : null;
	}

	/** Ends the Facebook session. */
	public void requestLogoutAll() {
		com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
	}
}
