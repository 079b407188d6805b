/*
 * Relays network results to a UrlResultHandler by comparing the event against the CommonSuccess
 * and CommonFail literals and calling onSuccess or onFail. Other events and all progress reports
 * are ignored.
 */
package com.cysanix.card.urls.network;

import com.cysanix.cfw.old.lib.network.NetworkEventListener;
import com.cysanix.cfw.old.lib.parser.DataParser;

public class UrlNetworkListener implements NetworkEventListener {
	
	private UrlResultHandler mHost = null;
	
	public UrlNetworkListener(UrlResultHandler host) {
		mHost = host;
	}

	@Override
	public void onNetworkEvent(String event, int id, DataParser result) {
		if (event == "CommonSuccess") {
			mHost.onSuccess(result);
		} else if(event == "CommonFail") {
			mHost.onFail(result);
		}
	}

	@Override
	public void onProgress(DataParser result, int accumulate) {
	}

}
