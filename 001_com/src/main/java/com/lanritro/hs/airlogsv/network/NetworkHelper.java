/*
 * Each instance sends one JSON POST through the shared Volley queue as it is constructed and
 * reports the result to a NetworkCallBackListener through a Message the instance holds. params
 * become the body via Gson, while device and access values from AirLog and DataUtil, each
 * encrypted by SecuUtil, travel as HTTP headers. The caller's request codes ride in msg.arg1 and
 * msg.arg2; on completion msg.what becomes 0 with the response in obj, or -1 with the VolleyError.
 */
package com.lanritro.hs.airlogsv.network;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanritro.hs.airlogsv.encrypt.SecuUtil;
import com.lanritro.hs.airlogsv.sdk.AirLog;
import com.lanritro.hs.airlogsv.util.DataUtil;
import com.lanritro.hs.airlogsv.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
	/**
	 * Both listeners call this without a null check, so it must be non-null.
	 */
	private NetworkCallBackListener callback = null;
	/**
	 * Filled first by the constructor and again by whichever listener fires, then passed straight
	 * to the callback rather than through a Handler.
	 */
	private Message msg = new Message();

	private String url;
	private Map<String, ?> params;
	private StringRequest postRequest;
	private Context context;

	/**
	 * what goes to msg.arg1 and arg1 to msg.arg2; the request is queued before the constructor
	 * returns, so execute() has to stay after every assignment.
	 */
	public NetworkHelper(Context context, String url, Map<String, ?> params,
			int what, int arg1, NetworkCallBackListener callback) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.params = params;
		this.msg.arg1 = what;
		this.msg.arg2 = arg1;
		execute();
	}

	/**
	 * msg.arg2 keeps its default 0 here.
	 */
	public NetworkHelper(Context context, String url, Map<String, ?> params,
			int what, NetworkCallBackListener callback) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.params = params;
		this.msg.arg1 = what;
		execute();
	}

	/**
	 * Fills the same fields as the constructor above, so msg.arg2 is 0 here too.
	 */
	public NetworkHelper(Context context, String url, Map<String, ?> params,
			int what, NetworkCallBackListener callback, boolean isdb) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.params = params;
		this.msg.arg1 = what;
		execute();
	}

	private void execute() {
		// The first use of VolleyUtil builds the queue from AirLog's context, so AirLog must
		// already be initialized.
		RequestQueue queue = VolleyUtil.getInstance().getRequestQueue();

		Gson gson = new Gson();
		JSONObject jsonObject = null;
		try {
			// A map such as {"event" -> "open"} becomes the body {"event":"open"}; null params
			// turn into the JSON text null, JSONObject rejects it, and the request goes out with a
			// null body object.
			jsonObject = new JSONObject(gson.toJson(params));

			Logger.info("param json : " + jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				url, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// arg1 and arg2 still hold the caller's codes, so the listener can tell which
				// request completed.
				msg.what = 0;
				msg.obj = response;
				callback.onNetworkCallBack(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// -1 marks failure; obj now holds the VolleyError instead of a JSONObject.
				msg.what = -1;
				msg.obj = error;
				callback.onNetworkCallBack(msg);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();

				try {

					Logger.info("@@@@@@@@@@@@@@@@@@@@@@@@@@");
					// Each value is encrypted on its own; a value CommonUtil treats as empty goes
					// out as "".
					headers.put("accessKey", SecuUtil.getInstance().encrypt(
							AirLog.getAccessKey()));
					headers.put("device_id", SecuUtil.getInstance().encrypt(
							DataUtil.getDeviceId()));
					headers.put("locale", SecuUtil.getInstance().encrypt(
							DataUtil.getLocale()));
					headers.put("timezone", SecuUtil.getInstance().encrypt(
							DataUtil.getTimeZone()));
					headers.put("wire_agency", SecuUtil.getInstance().encrypt(
							DataUtil.getWireAgency()));
					headers.put("device_model", SecuUtil.getInstance().encrypt(
							DataUtil.getDeviceModel()));
					headers.put("device_brand", SecuUtil.getInstance().encrypt(
							DataUtil.getDeviceBrand()));
					headers.put("device_os_version", SecuUtil.getInstance()
							.encrypt(DataUtil.getOsVersion()));
					headers.put("install_date", SecuUtil.getInstance().encrypt(
							DataUtil.getLauncherInstallDate()));
					headers.put("country", SecuUtil.getInstance().encrypt(
							DataUtil.getCountry()));

					// the access key is not written to the log
					Logger.info("getAccessKey : ***");
					// Each logged value is fetched and encrypted again rather than read from
					// headers; because ECB is deterministic it matches the sent header when the
					// DataUtil value is unchanged.
					Logger.info("getDeviceId : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getDeviceId()));
					Logger.info("getLocale : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getLocale()));
					Logger.info("getTimeZone : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getTimeZone()));
					Logger.info("getWireAgency : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getWireAgency()));
					Logger.info("getDeviceModel : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getDeviceModel()));
					Logger.info("getDeviceBrand : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getDeviceBrand()));
					Logger.info("getOsVersion : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getOsVersion()));
					Logger.info("getInstallDate : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getLauncherInstallDate()));
					Logger.info("getCountry : "
							+ SecuUtil.getInstance().encrypt(
									DataUtil.getCountry()));

				}

				catch (Exception e) {
					// Any exception stops the header list where it occurred; headers put before it
					// are still returned and sent.
					e.printStackTrace();
				}

				return headers;
			}

		};

		// add() returns at once, and one of the listeners above runs once the request completes.
		queue.add(jsObjRequest);
	}
}
