/*
 * Keeps one process-wide volley request queue, created on the first getInstance call. add,
 * addRequest and addToRequestQueue all put a request on that same queue.
 */
package com.cysanix.cardviewer.attendancecheck.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one volley queue of the check-in events and the member requests beside them.
 */
public class RequestQueueManager {
	private static RequestQueueManager sInstance;
	private final RequestQueue mQueue;

	private RequestQueueManager(Context context) {
		// The application context is used, so the singleton does not keep the first caller's
		// activity alive.
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * The context is read only on the first call; later calls return the existing queue.
	 */
	public static synchronized RequestQueueManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RequestQueueManager(context);
		}
		return sInstance;
	}

	public <T> Request<T> add(Request<T> request) {
		return mQueue.add(request);
	}

	public <T> Request<T> addRequest(Request<T> request) {
		return mQueue.add(request);
	}

	public <T> Request<T> addToRequestQueue(Request<T> request) {
		return mQueue.add(request);
	}

	public RequestQueue getRequestQueue() {
		return mQueue;
	}
}
