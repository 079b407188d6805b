/*
 * Each public constructor fills at most one of mParams and mJsonBody and passes everything to one
 * private constructor. Volley then calls getParams or getBody to build the body, and
 * parseNetworkResponse to decode the bytes with the response's charset and bind them with the
 * shared Gson. deliverResponse hands the result to the listener; parse failures become ParseError
 * and reach the error listener through Volley.
 */
package com.lanritro.smartpage.dataframework.network.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanritro.smartpage.dataframework.util.GsonUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer is bound to clazz by Gson. It sends form parameters, a JSON
 * body, or nothing (GET).
 */
public class GsonRequest<T> extends Request<T>
{
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;
	private final Map<String, ?> mParams;
	private final JSONObject mJsonBody;

	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		this(Method.GET, url, null, null, listener, errorListener, clazz);
	}

	public GsonRequest(int method, String url, Map<String, ?> params, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz)
	{
		this(method, url, params, null, listener, errorListener, clazz);
	}

	public GsonRequest(int method, String url, JSONObject json, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz)
	{
		this(method, url, null, json, listener, errorListener, clazz);
	}

	private GsonRequest(int method, String url, Map<String, ?> params, JSONObject json, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz)
	{
		super(method, url, errorListener);
		mClazz = clazz;
		mListener = listener;
		mParams = params;
		mJsonBody = json;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		// With no params, Volley's default getBody sees null and sends no form body.
		if (mParams == null)
		{
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : mParams.entrySet())
		{
			// Each value becomes text through String.valueOf, so 3 becomes "3" and a null value
			// becomes "null".
			params.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return params;
	}

	@Override
	public String getBodyContentType()
	{
		// A JSON body is labelled as UTF-8 JSON; otherwise Volley's form content type stays.
		return (mJsonBody != null) ? "application/json; charset=utf-8" : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		if (mJsonBody != null)
		{
			try
			{
				return mJsonBody.toString().getBytes("utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				return null;
			}
		}
		// Without JSON, Volley builds a URL-encoded form body from getParams, or none when that
		// returns null.
		return super.getBody();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// Decodes with the charset named in Content-Type, falling back to UTF-8 when the
			// header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			T result = GsonUtil.getInstance().getGson().fromJson(json, mClazz);
			// Gson returns null for an empty or "null" body. That case is reported as a ParseError
			// instead of delivering null to the listener.
			if (result == null)
			{
				return Response.error(new ParseError());
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (Exception e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response)
	{
		mListener.onResponse(response);
	}
}
