package com.skt.prod.voice.ui.launch;

import android.content.Intent;

/**
 * What a launch is for: the "run_type" extra. NORMAL listens for a command, AGREE only checks the
 * consent, RETRACT removes the user's data.
 */
public enum RunType {
	NORMAL("normal"), AGREE("agree"), RETRACT("retract");

	public static final String EXTRA = "run_type";

	public final String tag;

	RunType(String tag) {
		this.tag = tag;
	}

	public static RunType getTypeOnIntent(Intent intent) {
		if (intent == null) return null;
		String value = intent.getStringExtra(EXTRA);
		for (RunType type : values()) {
			if (type.tag.equals(value)) return type;
		}
		return null;
	}
}
