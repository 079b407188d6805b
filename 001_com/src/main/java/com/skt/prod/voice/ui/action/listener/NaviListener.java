/*
 * Callbacks through which NaviHelper reports exactly one outcome per request.
 */
package com.skt.prod.voice.ui.action.listener;

public interface NaviListener {
	void onSuccess();
	void onParseError();
	void onExecuteError();
	void onRetry();
	void onMultiStopByError();
}
