/*
 * Handles the password-reset dialog's actions for the fragment. It posts the email, birthday and
 * device id as a reset request through the shared request queue. Its response handler keeps the
 * returned auth value on the fragment and confirms with a toast, or reports the server error. It
 * also shows an input-failure toast chosen by a result code.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.cysanix.cardviewer.attendancecheck.dialog.PasswordResetDialog;
import com.cysanix.cardviewer.attendancecheck.network.JsonPostRequest;
import com.cysanix.cardviewer.attendancecheck.network.RequestQueueManager;
import com.cysanix.cardviewer.attendancecheck.util.ErrorHandler;
import com.cysanix.cardviewer.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FullCardFragment$21 implements PasswordResetDialog.PasswordResetListener
{
	/**
	 * Time of the first reset request; it is set once, while still 0, and never updated
	 * afterwards.
	 */
	long lastRequestTime;
	final FullCardFragment fragment;

	FullCardFragment$21(final FullCardFragment fragment)
	{
		this.fragment = fragment;
		this.lastRequestTime = 0L;
	}

	@Override
	public void requestPasswordReset(final Dialog dialog, final String email, final String birthday)
	{
		// Later calls return early only when the current millisecond equals the recorded
		// first-call time; at any other moment they send the request.
		if(this.lastRequestTime == 0)
			this.lastRequestTime = System.currentTimeMillis();
		else if(this.lastRequestTime == System.currentTimeMillis())
			return;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("deviceid", CommonUtils.getDeviceId(this.fragment.mActivity));
		// nickname is always sent as a single space and check as "0" for this request.
		params.put("nickname", " ");
		params.put("birth", birthday);
		params.put("check", "0");
		final JsonPostRequest jsonPostRequest = new JsonPostRequest("https://api.cardserver.example/AppServer/member/resetpassword", params, new FullCardFragment$21$1(this), new FullCardFragment$21$2(this));
		RequestQueueManager.getInstance(this.fragment.mContext).addRequest(jsonPostRequest);
	}

	@Override
	public void showResetFailure(Dialog dialog, int result)
	{
		// Result 1 asks the user to re-enter the birthday; every other code asks for the email
		// again.
		if(result == 1)
			Toast.makeText(this.fragment.mContext, "생년월일을 다시 입력해주세요", 1000).show();
		else
			Toast.makeText(this.fragment.mContext, "이메일을 다시 입력해주세요.", 1000).show();
	}

	/**
	 * Parses the reply the same way as the login handler: a reply that is not JSON leaves result 0
	 * and goes to ErrorHandler. Result 1 stores auth_value on the fragment, silently skipping it
	 * when absent, and shows the email-sent toast.
	 */
	final void handleResetResponse(final String response)
	{
		int result = 0;
		JSONObject jsonObject = null;
		String msg = "";
		try
		{
			jsonObject = new JSONObject(response);
			Log.d("DANA_LOG", new StringBuilder().append("DANA_LOG - responseResetPassword - result : ").append(jsonObject.optInt("result")).toString());
			result = jsonObject.getInt("result");
			msg = jsonObject.getString("msg");
		}
		catch(JSONException ex)
		{
			msg = "";
		}
		if(result == 1)
		{
			try
			{
				this.fragment.mStrPwdAuthValue = jsonObject.getString("auth_value");
			}
			catch(JSONException ex2) {}
			Toast.makeText(this.fragment.mContext, "이메일 발송되었습니다.", 1000).show();
		}
		else
		{
			ErrorHandler.showError(this.fragment.mContext, result, msg);
		}
	}

}
