package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The short success and failure sounds after a command.
 */
public class SoundPlayer {
	public enum Type { SUCCESS, FAIL }

	public static void playSound(Context context, Type type) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.playSoundEffect(type == Type.SUCCESS ? AudioManager.FX_KEY_CLICK : AudioManager.FX_KEYPRESS_INVALID);
	}
}
