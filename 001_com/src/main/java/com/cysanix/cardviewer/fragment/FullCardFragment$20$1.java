/*
 * Handles the Kakao profile reply requested once the Kakao session is open. On success it closes
 * any visible join and login dialogs, caches the profile, and hands the Kakao user id and session
 * access token to the fragment's server login with type 2. Failures are only logged, and the
 * not-signed-up and session-closed cases do nothing.
 */
package com.cysanix.cardviewer.fragment;

import android.util.Log;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.UserProfile;

class FullCardFragment$20$1 extends MeResponseCallback
{
	final FullCardFragment$20 this$1;

	FullCardFragment$20$1(final FullCardFragment$20 this$1)
	{
		this.this$1 = this$1;
	}

	@Override
	protected void onNotSignedUp()
	{
	}

	@Override
	protected void onSessionClosedFailure(final APIErrorResult errorResult)
	{
	}

	@Override
	protected void onFailure(final APIErrorResult errorResult)
	{
		final String message = "failed to get user info. msg=" + errorResult;
		Log.e("FullCardFragment", message);
	}

	@Override
	protected void onSuccess(final UserProfile result)
	{
		if((this.this$1.fragment.mJoinDialog != null) && (this.this$1.fragment.mJoinDialog.isShowing()))
			this.this$1.fragment.mJoinDialog.dismiss();
		if((this.this$1.fragment.mLoginDailog != null) && (this.this$1.fragment.mLoginDailog.isShowing()))
			this.this$1.fragment.mLoginDailog.dismiss();
		result.saveUserToCache();
		// The numeric id is turned into a string by appending it to an empty builder; type 2 sets
		// this path apart from the type 1 used for Facebook.
		this.this$1.fragment.requestAuthLogin(new StringBuilder().append(result.getId()).toString(), Session.getCurrentSession().getAccessToken(), 2);
	}
}
