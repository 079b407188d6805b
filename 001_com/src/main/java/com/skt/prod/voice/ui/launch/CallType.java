package com.skt.prod.voice.ui.launch;

import android.content.Intent;

/**
 * Where the voice assistant was started from: the "SmartVoiceCallType" extra.
 * type1 icon, type2 gesture, type3 home key, type4 settings.
 */
public enum CallType {
	TYPE1("type1"), TYPE2("type2"), TYPE3("type3"), TYPE4("type4");

	public static final String EXTRA = "SmartVoiceCallType";

	public final String tag;

	CallType(String tag) {
		this.tag = tag;
	}

	public static CallType getTypeOnIntent(Intent intent) {
		if (intent == null) return null;
		String value = intent.getStringExtra(EXTRA);
		for (CallType type : values()) {
			if (type.tag.equals(value)) return type;
		}
		return null;
	}
}
