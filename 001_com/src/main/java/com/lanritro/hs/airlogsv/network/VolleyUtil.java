/*
 * Lazily creates one Volley RequestQueue from AirLog's context and gives it to NetworkHelper. The
 * first getInstance call has to come after AirLog is initialized, since the constructor reads
 * AirLog.getContext().
 */
package com.lanritro.hs.airlogsv.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanritro.hs.airlogsv.sdk.AirLog;

public class VolleyUtil {
	private static VolleyUtil mInstance = null;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;
	private ImageLoader mLocalImageLoader;

	/**
	 * Runs only on the first getInstance call; the queue then lives as long as this singleton.
	 */
	private VolleyUtil() {
		mRequestQueue = Volley.newRequestQueue(AirLog.getContext());
	}

	public static VolleyUtil getInstance() {
		if (mInstance == null) {
			mInstance = new VolleyUtil();
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public ImageLoader getLocalImageLoader() {
		return mLocalImageLoader;
	}

}
