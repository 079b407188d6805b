/*
 * Lazily creates one shared Volley RequestQueue from AirLogAgent's context on the first
 * getInstance call. ApiRequest then adds every request to that queue.
 */
package com.lanritro.hs.airlog.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanritro.hs.airlog.agent.AirLogAgent;

public class VolleyManager {
	private static VolleyManager instance = null;
	private ImageLoader imageLoader;
	private ImageLoader localImageLoader;
	private RequestQueue requestQueue;
	
	/**
	 * The private constructor means getInstance is the only way to obtain the queue holder.
	 */
	private VolleyManager(){
		requestQueue = Volley.newRequestQueue(AirLogAgent.getContext());
	}
	public static VolleyManager getInstance(){
		if(instance == null)
			instance = new VolleyManager();
		return instance;
	}
	public RequestQueue getRequestQueue(){
		return requestQueue;
	}
	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	public ImageLoader getLocalImageLoader(){
		return localImageLoader;
	}
}
