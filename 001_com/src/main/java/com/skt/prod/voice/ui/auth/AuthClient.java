/*
 * Keeps one shared client whose Volley queue is created on first use. All three auth calls go
 * through post, which sends the device id as a form field. Each call sorts the reply into one
 * callback: an empty body, a body Gson cannot read, a server answer, or a transport error. Only
 * createAuthToken checks the result code and token itself. getAuthToken passes on any parsed
 * response, and deleteAuthToken folds every failure into volleyError.
 */
package com.skt.prod.voice.ui.auth;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skt.prod.voice.ui.network.AuthInfoResponse;
import com.skt.prod.voice.ui.network.NetworkService;
import com.skt.prod.voice.ui.network.ReturnCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the auth server (NetworkService base URL): reads the consent and token of a device,
 * issues a token after consent, and removes the device's data. Each call POSTs the device id and
 * answers on the main thread.
 */
public class AuthClient {
	private static AuthClient sInstance;
	/**
	 * Null until init or the first request.
	 */
	private RequestQueue queue;

	public interface GetTokenCallback {
		void emptyResponse();
		void parsingError(Error error);
		void getResponse(AuthInfoResponse response);
		void volleyError(VolleyError error);
	}

	public interface CreateTokenCallback {
		void emptyResponse();
		void parsingError(Error error);
		void getResponse(AuthInfoResponse.AuthInfo info);
		void authError();
		void volleyError(VolleyError error);
	}

	public interface DeleteTokenCallback {
		void emptyResponse();
		void onResponse();
		void volleyError(VolleyError error);
	}

	/**
	 * Synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized AuthClient getInstance() {
		if (sInstance == null) sInstance = new AuthClient();
		return sInstance;
	}

	/**
	 * Uses the application context so the queue does not keep an activity alive. Later calls keep
	 * the first queue.
	 */
	public void init(Context context) {
		if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	private interface BodyListener {
		void onBody(String body);
	}

	/**
	 * Calls init itself, so callers need not call it first.
	 */
	private void post(Context context, String path, final String deviceId, final BodyListener listener,
			Response.ErrorListener errorListener) {
		init(context);
		StringRequest request = new StringRequest(Request.Method.POST, NetworkService.getBaseUrl() + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.onBody(response);
					}
				}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Volley encodes these parameters as the form body of the POST.
				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceId", deviceId);
				return params;
			}
		};
		// No caching, so every call reaches the server.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * Gson's parse failure is rethrown as an Error, the type the parsingError callbacks take.
	 */
	private static AuthInfoResponse parse(String body) {
		try {
			return new Gson().fromJson(body, AuthInfoResponse.class);
		} catch (JsonParseException e) {
			throw new Error(e.getMessage(), e);
		}
	}

	public void getAuthToken(final GetTokenCallback callback, Context context, String deviceId) {
		post(context, NetworkService.AUTH_URL, deviceId, new BodyListener() {
			@Override
			public void onBody(String body) {
				// An empty body is reported separately from a parse failure.
				if (TextUtils.isEmpty(body)) {
					callback.emptyResponse();
					return;
				}
				AuthInfoResponse response;
				try {
					response = parse(body);
				} catch (Error e) {
					callback.parsingError(e);
					return;
				}
				// The response is passed on whatever its result code, so checking the result is
				// left to the callback.
				callback.getResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.volleyError(error);
			}
		});
	}

	public void createAuthToken(final CreateTokenCallback callback, Context context, String deviceId) {
		post(context, NetworkService.CREATE_AUTH_URL, deviceId, new BodyListener() {
			@Override
			public void onBody(String body) {
				if (TextUtils.isEmpty(body)) {
					callback.emptyResponse();
					return;
				}
				AuthInfoResponse response;
				try {
					response = parse(body);
				} catch (Error e) {
					callback.parsingError(e);
					return;
				}
				// Only a SUCCESS result with a non-empty token counts. A null response, another
				// code or an absent token all go to authError.
				if (response != null && response.result == ReturnCode.SUCCESS && response.authInfo != null
						&& !TextUtils.isEmpty(response.authInfo.token)) {
					callback.getResponse(response.authInfo);
				} else {
					callback.authError();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.volleyError(error);
			}
		});
	}

	public void deleteAuthToken(final DeleteTokenCallback callback, Context context, String deviceId) {
		post(context, NetworkService.REMOVE_AUTH_URL, deviceId, new BodyListener() {
			@Override
			public void onBody(String body) {
				if (TextUtils.isEmpty(body)) {
					callback.emptyResponse();
					return;
				}
				AuthInfoResponse response = null;
				try {
					response = parse(body);
				} catch (Error e) {
					// answered below as a failure
				}
				// Any non-success, including an unparsable body, reaches volleyError with the raw
				// body as its message. The callback therefore cannot tell it from a transport
				// error by type.
				if (response != null && response.result == ReturnCode.SUCCESS) {
					callback.onResponse();
				} else {
					callback.volleyError(new VolleyError(body));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.volleyError(error);
			}
		});
	}
}
