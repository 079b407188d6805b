package com.cysanix.cardviewer.attendancecheck.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A POST to the event and member servers: the parameters go as one JSON object, the answer comes
 * back as its text.
 */
public class JsonPostRequest extends StringRequest {
	private final Map<String, String> mParams;

	public JsonPostRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return new JSONObject(mParams).toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
