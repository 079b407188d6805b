package com.cysanix.cardviewer.core;

import com.cysanix.cardviewer.network.ApiClient;

/**
 * The card server requests of the contents screens; cancelAll drops those still waiting when the
 * screen goes.
 */
public class RequestManager {
	private static RequestManager sInstance;

	public static synchronized RequestManager getInstance() {
		if (sInstance == null) {
			sInstance = new RequestManager();
		}
		return sInstance;
	}

	public void cancelAll() {
		ApiClient.getInstance().cancelAll();
	}
}
