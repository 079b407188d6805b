/*
 * Fetches the catalogue of downloadable cards from the card server. A lazily created singleton
 * reads the server address from GlobalSettingManager, builds a POST body carrying the device
 * language, and queues the request on NetworkManager. The listener then gets the parsed response
 * object, and the error listener gets any failure.
 */
package com.cysanix.cfw.internal;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cfw.internal.network.RequestDownloadableCardArrayObject;
import com.cysanix.cfw.internal.network.ResponseDownloadableCardArrayObject;
import com.cysanix.cfw.volley.JsonParsableRequest;

import java.util.Locale;

/**
 * Asks the card server for the catalogue of downloadable cards. The server's address is the
 * global setting dev_http_downloadable_server_url.
 */
public class CardNetworkManager {
	private static CardNetworkManager sInstance = null;

	private CardNetworkManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CardNetworkManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardNetworkManager();
		}
		return sInstance;
	}

	/** The listener receives a ResponseDownloadableCardArrayObject. */
	public void requestDownloadableCards(Response.Listener listener, Response.ErrorListener errorListener) {
		String url = GlobalSettingManager.getInstance().getValue(GlobalSettingManager.DEV_HTTP_DOWNLOADABLE_SERVER_URL);
		// When no address is set, the error listener is called right away on the caller's thread
		// and nothing is queued.
		if (url == null || url.length() == 0) {
			errorListener.onErrorResponse(new VolleyError("no card server set"));
			return;
		}
		RequestDownloadableCardArrayObject request = new RequestDownloadableCardArrayObject();
		// This sends only the language part of the locale, so a Korean locale sends "ko".
		request.mLocale = Locale.getDefault().getLanguage();
		// The fresh response object is handed over as the shape that the server's JSON is parsed
		// into.
		NetworkManager.getInstance().addRequest(new JsonParsableRequest(Request.Method.POST, url,
				request.makeMapObject(), new ResponseDownloadableCardArrayObject(), listener, errorListener));
	}
}
