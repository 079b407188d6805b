/*
 * Receives the result of a NetworkHelper request as one Message: what is 0 with the response
 * JSONObject in obj, or -1 with the VolleyError.
 */
package com.lanritro.hs.airlogsv.network;

import android.os.Message;

public interface NetworkCallBackListener {
	public void onNetworkCallBack(Message msg);
}
