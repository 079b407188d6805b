/*
 * Posts a form request to a server URL on a background thread and flattens the JSON response into
 * a string map, which is passed to a TaskCallback on the UI thread. request always sends the
 * market type and adds the package name and language only when they are set. It then lets
 * addRequestParams append more parameters. After parsing, onResponseParsed sees the map while
 * still on the background thread. Subclasses override these two hooks, and setLangParam must be
 * called before execute to take effect.
 */
package com.cysanix.launcher.usersettings;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketInfoTask extends AsyncTask<String, Void, HashMap<String, String>> {
	
    // common result json key names
    public static final String COMMON_RESULT_CODE           = "resultCode";
    /**
     * This is a string because every response value reaches the map through toString, so a numeric
     * resultCode of 1 is compared as "1".
     */
    public static final String COMMON_RESULT_CODE_SUCCESS   = "1";
    public static final String COMMON_RESULT_UPDATE_DATE    = "updateDate";
    
 	// common parameter key names
    public static final String COMMON_PARAM_MARKET_TYPE     = "marketType";
    public static final String COMMON_PARAM_PACKAGE_NAME     = "packageName";
    public static final String COMMON_PARAM_LANG      		= "lang";
    
    // common marketype value name
    public static final String MARKET_TYPE_GOOGLE_PLAY  = "GP";
    public static final String MARKET_TYPE_TSTORE       = "TS";
    public static final String MARKET_TYPE_NONE         = "NONE";
	
	// result json key name
    public static final String MARKET_LAUNCHER_VERSION_CODE_KEY      = "launcherVersion";      
    public static final String MARKET_LAUNCHER_VERSION_NAME_KEY      = "launcherVersionName";
    public static final String MARKET_LAUNCHER_DOWNLOAD_URL          = "marketUrl";
	
	private String packageName;
	private String langParam;
	private int marketType;
	private TaskCallback<HashMap<String, String>> callback;
	
	@Override
	protected HashMap<String, String> doInBackground(String... url) {
		return request(url);
	}
	
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		deliverResult(result);
	}
	
	public MarketInfoTask(String packageName, int marketTpye, TaskCallback<HashMap<String, String>> callback) {
		this.packageName = packageName;
		this.callback = callback;
		this.marketType = marketTpye;
	}
	
	/**
	 * Leaves packageName null, so no packageName parameter is sent.
	 */
	public MarketInfoTask(int marketTpye, TaskCallback<HashMap<String, String>> callback) {
		this.callback = callback;
		this.marketType = marketTpye;
	}
	
	/**
	 * Returns this so the call can be chained between the constructor and execute.
	 */
	public MarketInfoTask setLangParam(String langParam) {
		this.langParam = langParam;
		
		return this;
	}
	
	protected void addRequestParams(List<NameValuePair> list) {
		// subclass should override to add parameter as needed. 
	}
	
	/**
	 * Returns null when the response has no entity or when the request or the JSON parse fails. If
	 * onResponseParsed throws, the map already built is still returned.
	 */
	protected HashMap<String, String> request(String... url) {
		HashMap<String, String> result = null;
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			HttpPost httpPost = new HttpPost(url[0]);
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if(packageName != null) {
				list.add(new BasicNameValuePair(COMMON_PARAM_PACKAGE_NAME, packageName));
			}
			
			String marketTypeStr = MARKET_TYPE_GOOGLE_PLAY;
			// 1 gives "TS", -1 gives "NONE", and any other value gives "GP".
			if(marketType == 1) {
				marketTypeStr = MARKET_TYPE_TSTORE;
			} else if(marketType == -1) {
				marketTypeStr = MARKET_TYPE_NONE;
			}
			list.add(new BasicNameValuePair(COMMON_PARAM_MARKET_TYPE, marketTypeStr));
			
			if (langParam != null) {
				list.add(new BasicNameValuePair(COMMON_PARAM_LANG, langParam));
			}
			// Called after the common parameters are added, so a subclass appends to a list that
			// already holds them.
			addRequestParams(list);
			
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			
			HttpResponse response2 = httpClient.execute(httpPost);
			HttpEntity responseEntity = response2.getEntity();
			
			if (responseEntity != null) {
				String httpResponse = EntityUtils.toString(responseEntity);
				JSONObject json = new JSONObject(httpResponse);
				result = new HashMap<String, String>(); 
				getAllStringsInJsonRecursively(json, result);
				onResponseParsed(result);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	protected void onResponseParsed(HashMap<String, String> map) {
		// subclass should override to get result value from map.
	}
	
    /**
     * Nested objects are merged into the same flat map under their own keys. For example,
     * {"resultCode":1,"data":{"updateDate":5}} yields resultCode "1" and updateDate "5". A
     * repeated key keeps whichever value is visited last. Arrays and JSONObject.NULL are stored as
     * their toString text, not expanded.
     */
    public static void getAllStringsInJsonRecursively(JSONObject jsonObject, HashMap<String, String> map) {
        Iterator<?> keys = jsonObject.keys();
        String key;
        while (keys.hasNext()) {
            key = (String) keys.next();
            try {
				Object value = jsonObject.get(key);
				if (value instanceof JSONObject) {
					getAllStringsInJsonRecursively((JSONObject) value, map);
				} else {
					map.put(key, value.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
	/**
	 * The callback receives null when request failed, and it receives the task itself as the
	 * second argument.
	 */
	protected void deliverResult(HashMap<String, String> result) {
		if(callback != null) {
			callback.onTaskComplete(result, this);
		}
	}
}
