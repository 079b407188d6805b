package com.skt.prod.voice.ui.launch;

import android.content.Intent;

import com.skt.prod.voice.ui.util.Logger2;

/**
 * The run and call type of one launch of VoiceLauncher.
 */
public class LaunchInfo {
	private RunType runType;
	private CallType callType;

	/** Logs the launch intent: its action and the two types it asks for. */
	public static void handleIntent(Intent intent) {
		Logger2.d("LaunchInfo", "launch action:" + intent.getAction() + ", run:" + intent.getStringExtra(RunType.EXTRA)
				+ ", call:" + intent.getStringExtra(CallType.EXTRA));
	}

	public void setRunType(RunType runType) {
		this.runType = runType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public CallType getCallType() {
		return callType;
	}

	public boolean isRunType(RunType type) {
		return runType == type;
	}

	public boolean isCallType(CallType type) {
		return callType == type;
	}
}
