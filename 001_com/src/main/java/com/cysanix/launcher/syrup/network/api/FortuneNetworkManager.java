/*
 * Lazy singleton that owns one Volley queue backed by SyrupHttpStack and enqueues the requests
 * SyrupRequestFactory builds. initialize must run with a Context before any request method,
 * because the queue and context stay null until then and enqueue would throw a
 * NullPointerException. Each request method makes a fresh factory and passes both listeners
 * through unchanged.
 */
package com.cysanix.launcher.syrup.network.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.cysanix.launcher.syrup.network.SyrupHttpStack;
import com.cysanix.launcher.util.LauncherLog;

public class FortuneNetworkManager {
    
    /**
     * 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour; nothing in this class reads it.
     */
    public static final long EXPIRED_TIME = 1 * 60 * 60 * 1000; // 1시간 (ms)

    private static FortuneNetworkManager instance = null;
    
    private Context context;
    private RequestQueue requestQueue;
    
    public static FortuneNetworkManager getInstance() {
        if (instance == null) {
            LauncherLog.d("Fortune", "FortuneNetworkManager New Instance!");
            instance = new FortuneNetworkManager();
        }
        return instance;
    }

    private FortuneNetworkManager() {
        
    }
    
    public void initialize(Context context) {
        this.context = context;
        // Each call builds a new queue with its own SyrupHttpStack, and later requests go to that
        // newest queue.
        requestQueue = Volley.newRequestQueue(context, new SyrupHttpStack());
    }
    
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }
    
    private void enqueue(Request<?> request) {
        requestQueue.add(request);
    }
    
    public void requestToken(Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	enqueue(new SyrupRequestFactory().getAccessToken(context, listener, errorListener));
    }
    
    public void requestCardList(Response.Listener<String> listener, Response.ErrorListener errorListener, String owpMemberId) {
    	enqueue(new SyrupRequestFactory().getCardList(context, listener, errorListener, owpMemberId));
    }
    
    public void requestPoinetData(Response.Listener<String> listener, Response.ErrorListener errorListener, String cardId, String cardMembershipNo, String owpMemberId, String cardType) {
    	enqueue(new SyrupRequestFactory().getCardPoint(context, listener, errorListener, cardId, cardMembershipNo, owpMemberId, cardType));
    }
    
    public void requesUserValid (Response.Listener<String> listener, Response.ErrorListener errorListener, String owpMemberId) {
    	enqueue(new SyrupRequestFactory().getUserValid(context, listener, errorListener, owpMemberId));
    }
	
}
