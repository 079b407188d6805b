package com.skt.prod.voice.ui.common;

import android.content.Context;

import com.skt.prod.voice.tts.VoiceEngine2;
import com.skt.prod.voice.ui.auth.AuthClient;
import com.skt.prod.voice.ui.session.TokenStore;

/**
 * Sets up the voice app's modules once: the token store, the auth client's request queue and the
 * speech output.
 */
public class SdkManager {
	public static void init(Context context) {
		TokenStore.getInstance().init(context);
		AuthClient.getInstance().init(context);
		VoiceEngine2.getInstance().init(context);
	}

	public static void release() {
		VoiceEngine2.getInstance().release();
	}
}
