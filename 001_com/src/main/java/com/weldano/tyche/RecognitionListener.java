package com.weldano.tyche;

/** Told of the stages of one recognition. */
public interface RecognitionListener {
	void onReady();
	void onSpeechStart();
	void onSpeechEnd();
	void onResults();
	void onCancel();
	void onError(int error);
}
