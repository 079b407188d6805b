/*
 * Base for the login-flow fragments. It keeps the activity and the ApiClient singleton captured in
 * onAttach and holds at most one progress dialog. It also turns result codes, message arrays and
 * Volley errors into ExceptionPopup dialogs. Subclasses supply the Facebook and KaKao callbacks,
 * back handling and a login-in-progress flag. Every popup helper hides the progress dialog first,
 * so showing an error also removes any spinner.
 */
package com.cysanix.cardviewer.fragment.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.model.GraphUser;
import com.kakao.UserProfile;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.L;

public abstract class LoginBaseFragment extends Fragment {
	protected View mRootView;
	protected Activity mActivity;
	protected ApiClient mLoginServiceHelper;
	protected ProgressDialog mProgressDlg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity stays null until onAttach runs, so none of the helpers below may be called
		// before then.
		mActivity = activity;
		mLoginServiceHelper = ApiClient.getInstance();
	}

	public abstract void onFacebookLoginSuccess(GraphUser user);
	public abstract void onFacebookLoginFail();
	public abstract void onKaKaoLoginSuccess(UserProfile userProfile);
	public abstract void onKaKaoLoginFail();
	public abstract boolean onFragmentBackPressed();
	public abstract boolean isLoginProcess();

	protected void showToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}
	
	public void showProgressDialog(String message) {
		// Dismissing the previous dialog first keeps a single reference, so no earlier dialog is
		// left on screen without one.
		removeProgressDialog();
		mProgressDlg = ProgressDialog.show(mActivity, null, message);
	}
	
	public void hideProgressDialog() {
		removeProgressDialog();
	}

	public void removeProgressDialog() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			// Clearing the reference makes repeated calls harmless and makes isProgressDlgShowing
			// report false.
			mProgressDlg = null;
		}
	}

	public boolean isProgressDlgShowing() {
		boolean isProgressShowing = false;
		if (mProgressDlg != null) {
			isProgressShowing = mProgressDlg.isShowing();
		}
		return isProgressShowing;
	}

	public ImageLoader getImageLoader() {
		ImageLoader imageLoader = null;

		// The manager registered under 40 is cast to INetworkManager. If the factory returns null,
		// the image loader stays null, so callers must handle a null result.
		INetworkManager networkManager = (INetworkManager) CFWManagerFactory.getManager(40);
		if (networkManager != null) {
			imageLoader = networkManager.getImageLoader();
		}

		return imageLoader;
	}
	
	public void showExceptionPopup(ResultCode resultCode) {
		hideProgressDialog();
		// The first two entries of the string array are passed to the popup, so the resource must
		// hold at least two items.
		String[] message = mActivity.getResources().getStringArray(resultCode.getMessageArrayId());
		ExceptionPopup dlg = new ExceptionPopup(message[0], message[1]);
		dlg.show(mActivity);
	}
	
	public void showExceptionPopup(String[] message) {
		hideProgressDialog();
		// Only the second entry is shown, but the array still needs at least two elements.
		ExceptionPopup dlg = new ExceptionPopup(message[1]);
		dlg.show(mActivity);
	}

	public void showExceptionPopup(VolleyError error) {
		if (error != null) {
			L.e(error.toString());
			// This is an exact class match, so only a TimeoutError itself gets the not-connected
			// message. Any other error class, and a null error, gets the unexpected-error message.
			if (error.getClass().equals(TimeoutError.class)) {
				showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.NOT_CONNECT_TO_SERVER.getCode()));
			} else {
				showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
			}
		} else {
			showExceptionPopup(CommonUtils.getErrorMessages(mActivity, LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
		}
	}
}
