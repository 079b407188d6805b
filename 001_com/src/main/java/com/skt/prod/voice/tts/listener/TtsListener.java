package com.skt.prod.voice.tts.listener;

/**
 * Told when a spoken text has been played to the end.
 */
public interface TtsListener {
	void onFinish();
}
