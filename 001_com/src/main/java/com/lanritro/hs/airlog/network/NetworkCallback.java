/*
 * Receives each ApiRequest result as a Message: what is 1 or 0.
 */
package com.lanritro.hs.airlog.network;

import android.os.Message;

public interface NetworkCallback {
	void onNetworkCallBack(Message message);
}
