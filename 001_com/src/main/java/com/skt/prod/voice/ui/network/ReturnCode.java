/*
 * Maps server result codes to user-facing error strings taken from resources. Codes of zero or
 * above give null, so a caller can read a null message as no error. Each known negative code has
 * its own string, and any other negative code gets a generic one.
 */
package com.skt.prod.voice.ui.network;

import android.content.Context;

import com.skt.prod.voice.ui.R;

public class ReturnCode {
	public static final int SUCCESS = 1;
	/**
	 * NO_DATA is negative, so it goes through the same error lookup as the server failures.
	 */
	public static final int NO_DATA = -99;

	public static final int SERVER_INTERNAL_ERROR = -1;
	public static final int BAD_REQUEST = -3;
	public static final int CHECK_SERVER = -4;
	public static final int NOT_FOUND_DEVICE_ID = -5;
	public static final int DUPLICATED_DEVICE_ID = -6;
	public static final int API_SERVER_INTERNAL_ERROR = -7;
	public static final int NOT_ALLOW_KEY = -8;

	public static String getErrMsg(Context context, int code) {
		String msg = null;
		// Example: SUCCESS (1) skips the switch and returns null, while -2 has no case of its own,
		// falls to default and gets the generic error text.
		if (code < 0) {
			String strMsgId = null;
			switch (code) {
				case NOT_FOUND_DEVICE_ID:
					strMsgId = context.getString(R.string.sv_error_not_found_device_id);
					break;
				case DUPLICATED_DEVICE_ID:
					strMsgId = context.getString(R.string.sv_error_duplicated_device_id);
					break;
				case SERVER_INTERNAL_ERROR:
					strMsgId = context.getString(R.string.sv_error_server_internal);
					break;
				case BAD_REQUEST:
					strMsgId = context.getString(R.string.sv_error_bad_request);
					break;
				case CHECK_SERVER:
					strMsgId = context.getString(R.string.sv_error_check_server);
					break;
				case API_SERVER_INTERNAL_ERROR:
					strMsgId = context.getString(R.string.sv_error_api_server_internal);
					break;
				case NO_DATA:
					strMsgId = context.getString(R.string.sv_error_no_data);
					break;
				case NOT_ALLOW_KEY:
					strMsgId = context.getString(R.string.sv_error_not_allow_key);
					break;
				default:
					strMsgId = context.getString(R.string.sv_error);
					break;
			}

			if (strMsgId != null) {
				msg = strMsgId;
			}
		}
		return msg;
	}
}
