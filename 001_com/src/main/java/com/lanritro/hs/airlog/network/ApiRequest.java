/*
 * Sends one JSON POST per instance through the shared Volley queue and reports the outcome to a
 * NetworkCallback as an android Message. Each constructor stores the context, URL, parameter map
 * and callback and puts the request type in message.arg1. The third constructor also puts a method
 * type in arg2. Each constructor then calls sendRequest at once, so creating the object is what
 * fires the request. The request body is the parameter map serialized by Gson, and its headers
 * carry the agent's access key and device details, each encrypted with TripleDesCipher.
 */
package com.lanritro.hs.airlog.network;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanritro.hs.airlog.agent.AirLogAgent;
import com.lanritro.hs.airlog.crypto.TripleDesCipher;
import com.lanritro.hs.airlog.util.AirLogger;
import com.lanritro.hs.airlog.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	
	private NetworkCallback listener = null;
	/**
	 * Made once per request and reused for the reply, so the arg1 and arg2 set by the constructor
	 * reach the callback together with what and obj.
	 */
	private Message message = new Message();
	private Context context = null;
	private String url = null;
	private Map<String, ?> params = null;
	
	/**
	 * 
	 * @param context 요청한 context
	 * @param url 요청할 url
	 * @param param 전송할 obj
	 * @param requestType 전송할 타입
	 * @param callBack 콜백 리스너
	 */
	public ApiRequest(Context context, String url, Map<String, ?> param, int requestType, NetworkCallback callBack){
		this.context = context;
		this.listener = callBack;
		this.url = url;
		this.params = param;
		message.arg1 = requestType;
		sendRequest();
	}
	public ApiRequest(Context context, String url, Map<String, ?> param, int requestType, NetworkCallback callBack, boolean debug){
		this.context = context;
		this.listener = callBack;
		this.url = url;
		this.params = param;
		message.arg1 = requestType;
		sendRequest();
	}
	
	/**
	 * 
	 * @param requestType 전송할 타입
	 * @param methodType message.arg2 로 전달되는 값
	 */
	public ApiRequest(Context context, String url, Map<String, ?> param, int requestType, int methodType, NetworkCallback callBack){
		this.context = context;
		this.listener = callBack;
		this.url = url;
		this.params = param;
		message.arg1 = requestType;
		message.arg2 = methodType;
		sendRequest();
	}
	
	private void sendRequest(){
		// The first call to VolleyManager.getInstance builds the queue from
		// AirLogAgent.getContext().
		RequestQueue requestQueue = VolleyManager.getInstance().getRequestQueue();
		Gson gson = new Gson();
		JSONObject jsonParam = null;
		try {
			// A null map serializes to "null", which JSONObject rejects with JSONException; the
			// catch then leaves jsonParam null, and the request is built with no JSON body.
			jsonParam = new JSONObject(gson.toJson(params));
			AirLogger.info("param json : "+jsonParam.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Volley's default queue delivers both listeners on the main thread.
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParam,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The result code is 1 for a response, with the JSON body in obj, and 0 for an
				// error, with the VolleyError in obj.
				message.what = 1;
				message.obj = jsonObj;
				listener.onNetworkCallBack(message);
			}
		}, new Response.ErrorListener() {
			   @Override
			   public void onErrorResponse(VolleyError error) {
			      error.printStackTrace();
			      message.what = 0;
			      message.obj = error;
			      listener.onNetworkCallBack(message);
			   }
		}){
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                try {
					AirLogger.info("@@@@@@@@@@@@@@@@@@@@@@@@@@");
                	// Each value is encrypted on its own; a value that isNullString flags is sent
                	// as an empty string, because encrypt returns "" for it.
                	headers.put("accessKey", TripleDesCipher.getInstance().encrypt(AirLogAgent.getAccessKey()));
					headers.put("device_id", TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceId()));
					headers.put("locale", TripleDesCipher.getInstance().encrypt(DeviceInfo.getLocale()));
					headers.put("timezone", TripleDesCipher.getInstance().encrypt(DeviceInfo.getTimeZone()));
					headers.put("wire_agency", TripleDesCipher.getInstance().encrypt(DeviceInfo.getWireAgency()));
					headers.put("device_model", TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceModel()));
					headers.put("device_brand", TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceBrand()));
					headers.put("device_os_version", TripleDesCipher.getInstance().encrypt(DeviceInfo.getOsVersion()));
					headers.put("install_date", TripleDesCipher.getInstance().encrypt( DeviceInfo.getLauncherInstallDate()));
					headers.put("country", TripleDesCipher.getInstance().encrypt(DeviceInfo.getCountry()));
					
					AirLogger.info("getDeviceId : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceId()));
					AirLogger.info("getLocale : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getLocale()));
					AirLogger.info("getTimeZone : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getTimeZone()));
					AirLogger.info("getWireAgency : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getWireAgency()));
					AirLogger.info("getDeviceModel : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceModel()));
					AirLogger.info("getDeviceBrand : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getDeviceBrand()));
					AirLogger.info("getOsVersion : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getOsVersion()));
					AirLogger.info("getInstallDate : "+TripleDesCipher.getInstance().encrypt( DeviceInfo.getLauncherInstallDate()));
					AirLogger.info("getCountry : "+TripleDesCipher.getInstance().encrypt(DeviceInfo.getCountry()));
                } catch (Exception e) {
					e.printStackTrace();
				}

                return headers;
			}
			
		};
		requestQueue.add(jsonObjRequest);
	}
}
