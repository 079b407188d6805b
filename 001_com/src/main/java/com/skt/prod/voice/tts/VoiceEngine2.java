/*
 * Process-wide singleton around the platform TextToSpeech engine, set to Korean. init must come
 * first, because open does nothing without a context. play creates the engine lazily; while the
 * engine is still initializing, only the latest text is kept, and onInit speaks it once ready.
 * Each new text flushes whatever is playing. When an utterance ends or fails, every registered
 * listener's onFinish runs on the main thread, and release shuts the engine down and drops all
 * listeners.
 */
package com.skt.prod.voice.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.skt.prod.voice.engine.util.Nlog;
import com.skt.prod.voice.tts.listener.TtsListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The spoken replies, through the platform's text-to-speech in Korean. Listeners hear the end of
 * each text on the main thread.
 */
public class VoiceEngine2 {
	private static final String TAG = "VoiceEngine2";
	private static VoiceEngine2 sInstance;

	private Context context;
	private TextToSpeech tts;
	private boolean ready;
	private boolean forceActive;
	private String pending;
	private final ArrayList<TtsListener> listeners = new ArrayList<TtsListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized VoiceEngine2 getInstance() {
		if (sInstance == null) sInstance = new VoiceEngine2();
		return sInstance;
	}

	public void init(Context context) {
		// Keeps the application context, so the long-lived singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	/** While active, the engine is kept between texts instead of being made per reply. */
	public void setForceActive(boolean active) {
		forceActive = active;
	}

	public boolean isForceActive() {
		return forceActive;
	}

	private void open() {
		if (tts != null || context == null) return;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// A failed init leaves ready false, so later play calls only overwrite pending and
				// nothing is spoken.
				ready = status == TextToSpeech.SUCCESS;
				if (ready) {
					tts.setLanguage(Locale.KOREAN);
					if (pending != null) {
						speak(pending);
						pending = null;
					}
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Iterates over a copy, so a listener can unregister itself inside
						// onFinish without a ConcurrentModificationException.
						for (TtsListener listener : new ArrayList<TtsListener>(listeners)) listener.onFinish();
					}
				});
			}

			@Override
			public void onError(String utteranceId) {
				// An error counts as finished, so listeners are told in both cases.
				onDone(utteranceId);
			}
		});
	}

	public void play(String text) {
		Nlog.d(TAG, "play : " + text);
		open();
		if (tts == null) return;
		if (ready) speak(text);
		else pending = text;
	}

	private void speak(String text) {
		// QUEUE_FLUSH drops any speech in progress; the text's hash serves as the utterance id
		// passed to the progress listener.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
	}

	public void stop() {
		// Clearing pending keeps a text that was queued before init from being spoken later.
		pending = null;
		if (tts != null) tts.stop();
	}

	public void release() {
		stop();
		if (tts != null) {
			tts.shutdown();
			// Clearing tts and ready lets the next play build a fresh engine.
			tts = null;
			ready = false;
		}
		listeners.clear();
	}

	public void registerListener(TtsListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void unregisterListener(TtsListener listener) {
		listeners.remove(listener);
	}
}
