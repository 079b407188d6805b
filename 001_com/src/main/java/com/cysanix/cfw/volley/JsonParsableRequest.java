package com.cysanix.cfw.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * Volley request that sends form parameters and parses the JSON answer into the given
 * JsonParsableObject, which the listener receives.
 */
public class JsonParsableRequest extends Request<JsonParsableObject> {
	private final Map<String, String> mParams;
	private final JsonParsableObject mResult;
	private final Response.Listener mListener;

	public JsonParsableRequest(int method, String url, Map<String, String> params, JsonParsableObject result,
			Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mResult = result;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<JsonParsableObject> parseNetworkResponse(NetworkResponse response) {
		return parse(response, mResult);
	}

	static Response<JsonParsableObject> parse(NetworkResponse response, JsonParsableObject result) {
		try {
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			result.parse(new JSONObject(text));
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void deliverResponse(JsonParsableObject response) {
		if (mListener != null) mListener.onResponse(response);
	}
}
