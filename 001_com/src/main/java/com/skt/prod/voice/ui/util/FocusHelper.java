/*
 * Requests and releases short-term audio focus on the music stream. Both calls must go through the
 * same FocusHelper, because the focus is released by matching the listener it was requested with.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while the voice assistant listens and speaks, so other players pause.
 */
public class FocusHelper {
	/**
	 * Only logs focus changes, so losing focus to another app does not stop listening or speaking
	 * here.
	 */
	private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Logger2.d("FocusHelper", "focus change : " + focusChange);
		}
	};

	public boolean takeInFocus(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause only for a while. The method
		// returns true only when the request is granted at once.
		return am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public void takeOutFocus(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(listener);
	}
}
