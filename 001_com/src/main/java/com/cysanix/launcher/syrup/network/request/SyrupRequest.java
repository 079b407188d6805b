package com.cysanix.launcher.syrup.network.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request to the Syrup server: its parameters go as the form body, the answer is the body text.
 */
public class SyrupRequest extends StringRequest {
	private final Map<String, String> params;

	public SyrupRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
