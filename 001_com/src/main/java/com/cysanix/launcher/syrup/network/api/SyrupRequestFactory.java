/*
 * Builds the Volley POST requests for the Syrup server. Each method fills a parameter map with its
 * fields plus version "1", chooses the endpoint through url() and attaches the same retry policy.
 * The token call sends the app id and server key. The card and user calls append the access token
 * held by SessionManager to the URL path, so a token must be stored there first, or the path ends
 * in "/null". The Context arguments are accepted but not used.
 */
package com.cysanix.launcher.syrup.network.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cysanix.launcher.syrup.network.request.SyrupRequest;
import com.cysanix.launcher.syrup.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class SyrupRequestFactory {

    public static final String DEV_APP_ID = "YOUR_APP_ID";
    public static final String DEV_SERVER_AUTH_KEY = "YOUR_SERVER_AUTH_KEY";
    
    public static final String ACCESS_TOKEN_SERVER_URL = "https://api.example/SyrupServer/getaccesstoken";
    
    /**
     * Retries after the first attempt, so a call is tried at most three times.
     */
    public static final int RETRY_MAX_COUNT = 2;
    /**
     * Per-attempt timeout in ms; SyrupHttpStack uses it as the socket read timeout.
     */
    public static final int SOCKET_TIMEOUT = 10000;
    

    public static final String CARD_LIST_SERVER_URL = "https://api.example/SyrupServer/user/cardlist";
	
    public static final String CARD_POINT_SERVER_URL = "https://api.example/SyrupServer/user/cardpoint";
	
    public static final String CARD_USER_SERVER_URL = "https://api.example/SyrupServer/user/user/valid";
    
    
    /**
     * The setting syrup.server.url points the calls at another server (the replacement on
     * 127.0.0.1).
     */
    private static String url(String url) {
        String setting = System.getProperty("syrup.server.url");
        return setting == null ? url : setting + url.substring("https://api.example".length());
    }

    public SyrupRequestFactory() {
        
    }
    
    public SyrupRequest getAccessToken(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", DEV_APP_ID);
        params.put("serverAuthKey", DEV_SERVER_AUTH_KEY);
        params.put("version", "1");
        
        // The only request whose URL carries no access token, since this call is what obtains one.
        SyrupRequest request = new SyrupRequest(Request.Method.POST, url(ACCESS_TOKEN_SERVER_URL), listener, errorListener, params);
        request.setRetryPolicy(createRetryPolicy());
        return request;
    }
    
    public SyrupRequest getCardList(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, String owpMemberId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("owpMemberId", owpMemberId);
        params.put("version", "1");
        
        // The token is read when the request is built, so a token stored later does not change a
        // request that is already queued.
        SyrupRequest request = new SyrupRequest(Request.Method.POST, url(CARD_LIST_SERVER_URL) + "/" + SessionManager.getInstance().getAccessToken(), listener, errorListener, params);
        request.setRetryPolicy(createRetryPolicy());
        return request;
    }
    
    public SyrupRequest getCardPoint(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener,
            String cardId, String cardMembershipNo, String owpMemberId, String cardType) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("cardId", cardId);
        params.put("cardMembershipNo", cardMembershipNo);
        params.put("owpMemberId", owpMemberId);
        params.put("cardType", cardType);
        params.put("version", "1");
        
        SyrupRequest request = new SyrupRequest(Request.Method.POST, url(CARD_POINT_SERVER_URL) + "/" + SessionManager.getInstance().getAccessToken(), listener, errorListener, params);
        request.setRetryPolicy(createRetryPolicy());
        return request;
    }
    
    public SyrupRequest getUserValid(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener,
            String owpMemberId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("owpMemberId", owpMemberId);
        params.put("version", "1");
        
        SyrupRequest request = new SyrupRequest(Request.Method.POST, url(CARD_USER_SERVER_URL) + "/" + SessionManager.getInstance().getAccessToken(), listener, errorListener, params);
        request.setRetryPolicy(createRetryPolicy());
        return request;
    }
    
    private DefaultRetryPolicy createRetryPolicy() {
        // A backoff multiplier of 0 keeps every retry at the same 10000 ms timeout instead of
        // growing it.
        return new DefaultRetryPolicy(SOCKET_TIMEOUT, RETRY_MAX_COUNT, 0.0f);
    }
    
}
