/*
 * Implements the login dialog's actions for the fragment: email, Facebook and Kakao login, plus
 * switching to the join or password-reset dialogs. Email login hashes the email into the
 * fragment's uid and posts it with the password and device id through the shared request queue. A
 * success listener routes the reply back to handleLoginResponse, which stores the login in
 * preferences. Facebook and Kakao logins go through their SDK sessions and callbacks, which end in
 * the fragment's requestAuthLogin. All state lives on the fragment, whose fields these methods
 * read and write.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.kakao.AuthType;
import com.kakao.Session;
import com.kakao.UserManagement;
import com.cysanix.cardviewer.attendancecheck.AppPreferences;
import com.cysanix.cardviewer.attendancecheck.dialog.LoginDialog;
import com.cysanix.cardviewer.attendancecheck.dialog.PasswordResetDialog;
import com.cysanix.cardviewer.attendancecheck.network.JsonPostRequest;
import com.cysanix.cardviewer.attendancecheck.network.RequestQueueManager;
import com.cysanix.cardviewer.attendancecheck.util.ErrorHandler;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FullCardFragment$20 implements LoginDialog.LoginActionListener
{
	final FullCardFragment fragment;

	FullCardFragment$20(final FullCardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void emailLogin(final Dialog dialog, final String email, final String password)
	{
		// A blank field stops the login with a toast. Email is checked first, so when both fields
		// are empty only the email prompt shows.
		if(email.isEmpty() || password.isEmpty())
		{
			if(email.isEmpty())
				Toast.makeText(this.fragment.mContext, "이메일을 확인해주세요", 1000).show();
			else if(password.isEmpty())
				Toast.makeText(this.fragment.mContext, "비밀번호를 확인해주세요", 1000).show();
			return;
		}
		try
		{
			// The uid sent is the SHA-256 digest of the UTF-8 email, written as 64 lowercase hex
			// characters, rather than the email itself.
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			final byte[] digests = md.digest(email.getBytes("UTF-8"));
			final StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < digests.length; ++i)
			{
				// Masking turns a signed byte into the range 0..255. For example, byte -1 becomes
				// 255, which is "ff", and byte 10 becomes "a", which is padded to "0a" so every
				// byte gives two digits.
				final int digest = 0xFF & digests[i];
				final String str = Integer.toHexString(digest);
				if(str.length() == 1)
					buffer.append("0");
				buffer.append(str);
			}
			this.fragment.mStrUid = buffer.toString();
		}
		catch(NoSuchAlgorithmException e2)
		{
			// If hashing throws, the trace is printed and mStrUid keeps whatever value it held
			// before, which is still posted below.
			e2.printStackTrace();
		}
		catch(UnsupportedEncodingException e3)
		{
			e3.printStackTrace();
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", this.fragment.mStrUid);
		params.put("password", password);
		params.put("deviceid", CommonUtils.getDeviceId(this.fragment.mActivity));
		final JsonPostRequest jsonPostRequest = new JsonPostRequest("https://api.cardserver.example/AppServer/member/login", params, new FullCardFragment$20$3(this, dialog, password), new FullCardFragment$20$4(this));
		RequestQueueManager.getInstance(this.fragment.mContext).addRequest(jsonPostRequest);
	}

	@Override
	public void facebookLogin(final Dialog dialog)
	{
		try
		{
			// Passing true lets the Facebook SDK show its login UI; the status callback, not this
			// call, continues the flow once the session opens.
			com.facebook.Session.openActiveSession((Activity)this.fragment.mContext, true, new FullCardFragment$20$2(this, dialog));
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
		}
	}

	/**
	 * Parses the login reply. Result 1 saves the login to preferences, shows a toast, requests the
	 * status check and closes the dialog. Any other result goes to ErrorHandler with the message,
	 * including a reply that is not JSON, where result stays 0.
	 */
	void handleLoginResponse(String response, Dialog dialog, String password)
	{
		int result = 0;
		JSONObject jsonObject = null;
		String msg = "";
		try
		{
			jsonObject = new JSONObject(response);
			Log.d("DANA_LOG", new StringBuilder().append("DANA_LOG - responseEmailSignin - result : ").append(jsonObject.optInt("result")).toString());
			// result is read before msg, so a reply with a valid result but no "msg" keeps that
			// result and falls back to an empty message.
			result = jsonObject.getInt("result");
			msg = jsonObject.getString("msg");
		}
		catch(JSONException ex)
		{
			msg = "";
		}
		if(result == 1)
		{
			// If the reply lacks auth_value, the value already held in UserInfo is kept.
			String authValue = UserInfo.getInstance().getAuthValue();
			try
			{
				authValue = jsonObject.getString("auth_value");
			}
			catch(JSONException ex2)
			{
				Log.e("DANA_LOG", "DANA_LOG - responseEmailSignin - auth_value missing", ex2);
			}
			AppPreferences.getInstance().save(this.fragment.mContext);
			AppPreferences.getInstance().putInt("loginType", 3);
			AppPreferences.getInstance().putString("auth_value", authValue);
			AppPreferences.getInstance().putString("did", this.fragment.mStrDeviceId);
			// The stored uid comes from UserInfo, not from the hash computed in emailLogin.
			AppPreferences.getInstance().putString("uid", UserInfo.getInstance().getUid());
			Toast.makeText(this.fragment.mContext, "정상적으로 로그인 되었습니다.", 1000).show();
			this.fragment.requestCheckStatus();
			dialog.dismiss();
		}
		else
		{
			ErrorHandler.showError(this.fragment.mContext, result, msg);
		}
	}

	@Override
	public void kakaoLogin(final Dialog dialog)
	{
		// The session is initialized on every tap. If it is already open, the profile is requested
		// at once; otherwise open starts Kakao account login and this method requests nothing
		// further.
		Session.initializeSession(this.fragment.mContext, this.fragment.mLoginKakao, AuthType.KAKAO_ACCOUNT);
		if(Session.getCurrentSession().isOpened())
			UserManagement.requestMe(new FullCardFragment$20$1(this));
		else if(!Session.getCurrentSession().isOpened())
			Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT);
	}

	@Override
	public void showJoinDialog(final Dialog dialog)
	{
		// The login dialog is dismissed even when there is no join dialog to show.
		if(this.fragment.mJoinDialog != null)
			this.fragment.mJoinDialog.show();
		dialog.dismiss();
	}

	@Override
	public void showPasswordReset(final Dialog dialog)
	{
		// Both the login dialog and any visible join dialog close before a fresh reset dialog is
		// built with the fragment's reset listener.
		dialog.dismiss();
		if((this.fragment.mJoinDialog != null) && (this.fragment.mJoinDialog.isShowing()))
			this.fragment.mJoinDialog.dismiss();
		new PasswordResetDialog(this.fragment.mContext, this.fragment.mPwdResetListener).show();
	}
}
