package com.skt.prod.voice.ui.data;

import android.content.Intent;

/** An action that ends in an intent, or an error with or without a message to show. */
public class IntentData {
	private boolean error;
	private String msg;
	private Intent appIntent;

	public boolean isError() {
		return error;
	}

	public void setError(String msg) {
		this.error = true;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public Intent getAppIntent() {
		return appIntent;
	}

	public void setAppIntent(Intent appIntent) {
		this.appIntent = appIntent;
	}
}
