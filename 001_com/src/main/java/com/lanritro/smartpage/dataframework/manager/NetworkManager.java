/*
 * Lazily creates one Volley request queue on the application context and registers itself with
 * InstantSingletonManager. clearAll there runs kill, which cancels every pending request, stops
 * the queue and clears the instance, so the next getInstance builds a new queue.
 */
package com.lanritro.smartpage.dataframework.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the smart page.
 */
public class NetworkManager implements InstantSingletonManager.SingleTon
{
	private static NetworkManager sInstance;
	private RequestQueue mRequestQueue;

	private NetworkManager(Context ctx)
	{
		mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
	}

	public static synchronized NetworkManager getInstance(Context ctx)
	{
		if (sInstance == null)
		{
			sInstance = new NetworkManager(ctx);
			InstantSingletonManager.getInstane().add(sInstance);
		}
		return sInstance;
	}

	public <T> void addRequest(Request<T> request)
	{
		mRequestQueue.add(request);
	}

	public void cancelAllRequests()
	{
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter()
		{
			@Override
			public boolean apply(Request<?> request)
			{
				return true;
			}
		});
	}

	@Override
	public void kill()
	{
		synchronized (NetworkManager.class)
		{
			// Only the current instance clears the static field, so kill on a manager that has
			// already been replaced does nothing.
			if (sInstance == this)
			{
				cancelAllRequests();
				mRequestQueue.stop();
				sInstance = null;
			}
		}
	}
}
