/*
 * Screen for changing the signed-in user's password. It validates three fields (current, new and
 * confirm) locally. On success it sends a check-password request through ApiClient carrying the
 * user id, device id, auth value and the three passwords. A failed check swaps each offending
 * field for an error layout, and touching that layout restores the field. A successful server
 * result shows a toast and returns to the edit-profile fragment, the same target as the back and
 * cancel buttons. checkPassword builds the request object that requestCheckPassword then sends, so
 * it must run first.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.LoginActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestMemberCheckpasswordObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberCheckpasswordObject;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

public class LoginChangePasswordFragment extends LoginBaseFragment {
	private UserInfo mUserInfo;
	private RequestMemberCheckpasswordObject mRequestMemberCheckPasswordObject;
	
	/**
	 * Rows are the current, new and confirm password. Columns are the edit text, error layout, top
	 * error text and bottom error text, in the order of the IDX_ constants below.
	 */
	private int[][] mArrPasswordId = {{R.id.etviewLoginChangePwPassword, R.id.llLoginChangePwPassword, R.id.tviewLoginChangePwPassword, R.id.tviewLoginChangePwPasswordError},
			{R.id.etviewLoginChangePwNewPassword, R.id.llLoginChangePwNewPassword, R.id.tviewLoginChangePwNewPassword, R.id.tviewLoginChangePwNewPasswordError},
			{R.id.etviewLoginChangePwNewPasswordRe, R.id.llLoginChangePwNewPasswordRe, R.id.tviewLoginChangePwNewPasswordRe, R.id.tviewLoginChangePwNewPasswordErrorRe}};
	/**
	 * Sized from the id table as 3 by 4; initContentView fills it.
	 */
	private View[][] mArrPasswordView = new View[mArrPasswordId.length][mArrPasswordId[0].length];
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView must be set before initView, because every view lookup goes through it.
		mRootView = inflater.inflate(R.layout.fragment_login_change_password, container, false);

		initData();
		initView();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeData();
	}

	@Override
	public boolean onFragmentBackPressed() {
		((LoginActivity) mActivity).loadLoginContentFragment(LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_EDIT_PROFILE, null, null);
		return true;
	}

	@Override
	public void onFacebookLoginSuccess(GraphUser user) {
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

	@Override
	public boolean isLoginProcess() {
		// This screen runs no login, so it always reports false.
		return false;
	}

	private void initData() {
		mUserInfo = UserInfo.getInstance();
	}

	private void initView() {
		initTitleBarView();
		initContentView();
	}

	private void resumeData() {
	}
	
	private void initTitleBarView() {
		ImageView btnBack = (ImageView) mRootView.findViewById(R.id.iviewLoginChangePwTitleBarBack);
		btnBack.setOnClickListener(new ClickListener() {
			
			@Override
			public void onViewClick(View v) {
				onFragmentBackPressed();
			}
		});
	}

	private void initContentView() {
		for (int i = 0; i < mArrPasswordView.length; i++) {
			for (int j = 0; j < mArrPasswordView[i].length; j++) {
				mArrPasswordView[i][j] = mRootView.findViewById(mArrPasswordId[i][j]);
			}
		}
		for (int i = 0; i < mArrPasswordView.length; i++) {
			// The row index is stored as a string tag on each error layout, so one shared touch
			// listener can tell which row was touched.
			mArrPasswordView[i][1].setOnTouchListener(mPasswordOnTouchListener);
			mArrPasswordView[i][1].setTag(String.valueOf(i));
		}
		for (int i = 0; i < mArrPasswordView.length; i++) {
			((EditText) mArrPasswordView[i][0]).setText("");
		}
		Button btnOk = (Button) mRootView.findViewById(R.id.btnLoginChangePwOk);
		btnOk.setOnClickListener(mButtonOnClickListener);
		Button btnCancel = (Button) mRootView.findViewById(R.id.btnLoginChangePwCancel);
		btnCancel.setOnClickListener(mButtonOnClickListener);

		try {
			// The OK button's background follows the home color theme. A missing resource is
			// caught, leaving the button without that background and not selected.
			String homeColorStr = String.valueOf(PageController.getInstance().getHomeColor(mActivity));
			ColorTheme colorTheme = ColorTheme.fromHomeColor(homeColorStr);
			btnOk.setBackgroundResource(colorTheme.getButtonBackgroundResId());
			btnOk.setSelected(true);
		} catch (Resources.NotFoundException e) {
			e.getMessage();
		}
	}
	
	// touching the error layout brings the input field back
	View.OnTouchListener mPasswordOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reads the row tag set in initContentView. Returning false leaves the touch event
			// unconsumed, so it still propagates normally.
			int position = Integer.parseInt((String) v.getTag());
			mArrPasswordView[position][IDX_PW_EDITTEXT].setVisibility(View.VISIBLE);
			mArrPasswordView[position][IDX_PW_ERROR_LAYOUT].setVisibility(View.GONE);

			return false;
		}
	};
	
	View.OnClickListener mButtonOnClickListener = new ClickListener() {
		
		@Override
		public void onViewClick(View v) {
			int id = v.getId();

			if (id == R.id.btnLoginChangePwOk) {
				// The keyboard is hidden for both valid and invalid input.
				CommonUtils.hideKeyboard(mActivity, mRootView);
				if (checkPassword()) {
					// checkPassword has just rebuilt the request object, so the field passed here
					// matches the current input.
					requestCheckPassword(mRequestMemberCheckPasswordObject);
				} else {
					showPasswordErrorMessage();
				}
			} else if (id == R.id.btnLoginChangePwCancel) {
				onFragmentBackPressed();
			} 
		}
	};

	/**
	 * Row indexes into mArrPasswordView.
	 */
	private final int IDX_PASSWORD = 0;
	private final int IDX_NEW_PASSWORD = 1;
	private final int IDX_NEW_PASSWORD_RE = 2;
	/**
	 * Column indexes into mArrPasswordView.
	 */
	private final int IDX_PW_EDITTEXT = 0;
	private final int IDX_PW_ERROR_LAYOUT = 1;
	private final int IDX_PW_ERROR_TOP = 2;
	private final int IDX_PW_ERROR_BOTTOM = 3;
	/**
	 * Minimum password length. checkPassword applies it only to the new password, while
	 * showPasswordErrorMessage checks all three fields.
	 */
	private final int SIZE_PASSWIRD_MIN = 8;
	private boolean checkPassword() {
		boolean isCheckedPassword = true;
		
		String password = ((EditText) mArrPasswordView[IDX_PASSWORD][IDX_PW_EDITTEXT]).getText().toString();
		String newPassword = ((EditText) mArrPasswordView[IDX_NEW_PASSWORD][IDX_PW_EDITTEXT]).getText().toString();
		String newPasswordRe = ((EditText) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_EDITTEXT]).getText().toString();
		
		// An empty field only clears the flag, and the remaining checks still run on the same
		// strings.
		if (!CommonUtils.isNotEmpty(password) || !CommonUtils.isNotEmpty(newPassword) || !CommonUtils.isNotEmpty(newPasswordRe)) {
			isCheckedPassword = false;
		}
		
		// Example: "abcdefg" typed twice fails on length (7 < 8), while "abcdefgh" typed twice
		// passes.
		if (!newPassword.equals(newPasswordRe) || newPassword.length() < SIZE_PASSWIRD_MIN) {
			isCheckedPassword = false;
		}
		
		if (isCheckedPassword) {
			// A new request object is built only on success. After a failure, any object from an
			// earlier attempt stays in the field.
			mRequestMemberCheckPasswordObject = new RequestMemberCheckpasswordObject();
			mRequestMemberCheckPasswordObject.setUid(mUserInfo.getUid());
			mRequestMemberCheckPasswordObject.setDeviceid(CommonUtils.getDeviceId(mActivity));
			mRequestMemberCheckPasswordObject.setAuthValue(mUserInfo.getAuthValue());
			mRequestMemberCheckPasswordObject.setCurPassword(password);
			mRequestMemberCheckPasswordObject.setNewPassword(newPassword);
			mRequestMemberCheckPasswordObject.setConfirmPassword(newPasswordRe);
		}
		
		return isCheckedPassword;
	}
	
	private void showPasswordErrorMessage() {
		String password = ((EditText) mArrPasswordView[IDX_PASSWORD][IDX_PW_EDITTEXT]).getText().toString();
		String newPassword = ((EditText) mArrPasswordView[IDX_NEW_PASSWORD][IDX_PW_EDITTEXT]).getText().toString();
		String newPasswordRe = ((EditText) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_EDITTEXT]).getText().toString();
		
		// Each failing field is hidden and replaced by its error layout, whose top text echoes
		// what was typed.
		if (!CommonUtils.isNotEmpty(password) || password.length() < SIZE_PASSWIRD_MIN) {
			mArrPasswordView[IDX_PASSWORD][IDX_PW_EDITTEXT].setVisibility(View.GONE);
			mArrPasswordView[IDX_PASSWORD][IDX_PW_ERROR_LAYOUT].setVisibility(View.VISIBLE);
			((TextView) mArrPasswordView[IDX_PASSWORD][IDX_PW_ERROR_TOP]).setText(password);
		}
		if (!CommonUtils.isNotEmpty(newPassword) || newPassword.length() < SIZE_PASSWIRD_MIN) {
			mArrPasswordView[IDX_NEW_PASSWORD][IDX_PW_EDITTEXT].setVisibility(View.GONE);
			mArrPasswordView[IDX_NEW_PASSWORD][IDX_PW_ERROR_LAYOUT].setVisibility(View.VISIBLE);
			((TextView) mArrPasswordView[IDX_NEW_PASSWORD][IDX_PW_ERROR_TOP]).setText(newPassword);
		}
		// The confirm field is checked for a mismatch only when it is long enough itself;
		// otherwise it gets the size message. Example: new "abcdefgh" with confirm "abcdefgi"
		// shows the mismatch message, and confirm "abc" shows the size message.
		if (CommonUtils.isNotEmpty(newPasswordRe) && newPasswordRe.length() >= SIZE_PASSWIRD_MIN) {
			if (!newPassword.equals(newPasswordRe)) {
				mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_EDITTEXT].setVisibility(View.GONE);
				mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_LAYOUT].setVisibility(View.VISIBLE);
				((TextView) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_TOP]).setText(newPasswordRe);
				((TextView) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_BOTTOM]).setText(R.string.login_change_password_mismatch);
			}
		} else {
			mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_EDITTEXT].setVisibility(View.GONE);
			mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_LAYOUT].setVisibility(View.VISIBLE);
			((TextView) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_TOP]).setText(newPasswordRe);
			((TextView) mArrPasswordView[IDX_NEW_PASSWORD_RE][IDX_PW_ERROR_BOTTOM]).setText(R.string.login_error_message_password_size);
		}
	}
		
	private void requestCheckPassword(RequestMemberCheckpasswordObject requestMemberCheckPasswordObject) {
		ApiClient apiClient = ApiClient.getInstance();
		// With a null request nothing is sent and no progress dialog appears.
		if (requestMemberCheckPasswordObject != null) {
			showProgressDialog(mActivity.getString(R.string.common_dialog_check_password));
			
			apiClient.requestMemberCheckPassword(requestMemberCheckPasswordObject,
					new Response.Listener<JsonParsableObject>() {

						@Override
						public void onResponse(JsonParsableObject response) {
							// A null response or one of another type is reported as an unexpected
							// error. showExceptionPopup also dismisses the progress dialog, so
							// returning here leaves no spinner.
							if (response == null || !((response instanceof ResponseMemberCheckpasswordObject))) {
								showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
								return;
							}
							hideProgressDialog();

							ResponseMemberCheckpasswordObject checkpasswordObject = (ResponseMemberCheckpasswordObject) response;
							L.d("checkpasswordObject.mResult = " + checkpasswordObject.mResult);
							// Only the SUCCESS code counts. Any other code is mapped back to a
							// ResultCode whose message array the popup shows.
							if (checkpasswordObject.mResult == ResultCode.SUCCESS.getCode()) {
								showToast(mActivity.getString(R.string.login_change_password_success));
								onFragmentBackPressed();
							} else {
								showExceptionPopup(ResultCode.fromCode(checkpasswordObject.mResult));
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures, timeouts included, go through the base-class
							// mapping, which also closes the progress dialog.
							showExceptionPopup(error);
						}
					});
		}
	}
}
