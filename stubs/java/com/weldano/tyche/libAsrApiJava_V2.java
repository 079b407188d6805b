// Stand-in for the speech engine's native recognition client (libAsrApiJava_V2, JNI) and its ASR server.
package com.weldano.tyche;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Takes the speech of one channel. There is no recogniser here: a channel's result is empty (2,
 * "no recognition result"); the understood command arrives from the card server.
 */
public class libAsrApiJava_V2 {
	public Vector<String> m_asrRecognitionResult = new Vector<String>();
	public Vector<String> m_asrRecognitionResultIdx = new Vector<String>();
	public TycheNLUResult m_nluResult;

	private RecognitionListener listener;
	private Object recordingRunnable;
	private boolean debug;
	private boolean open;
	private final ByteArrayOutputStream speech = new ByteArrayOutputStream();

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setRecognitionListener(RecognitionListener listener) {
		this.listener = listener;
	}

	public void setSpeechRecognizerRecordingRunnable(Object runnable) {
		this.recordingRunnable = runnable;
	}

	public int asrCreateChannel(String ip, String port, String task, int audioFormat, String options) {
		open = true;
		speech.reset();
		return 1;
	}

	public int asrCreateChannelWithNLU(String ip, String port, String task, String nluAppType, int audioFormat, String options) {
		return asrCreateChannel(ip, port, task, audioFormat, options);
	}

	public int asrAddSpeechData(int length, byte[] data, int last) {
		if (!open) return -1;
		if (data != null && length > 0) speech.write(data, 0, Math.min(length, data.length));
		return 1;
	}

	public int asrGetRecognitionResult() {
		if (!open) return -1;
		m_asrRecognitionResult = new Vector<String>();
		m_asrRecognitionResultIdx = new Vector<String>();
		m_nluResult = null;
		return 2;
	}

	public int asrUnderstand(String ip, String port, String appType, String query, String options, TycheNLUResult result) {
		return 0;
	}

	public int asrSelectedResult(String ip, String port, String key) {
		return 1;
	}

	public int asrSaveLog(String ip, String port, String query, String options) {
		return 1;
	}

	public void asrDeleteChannel() {
		open = false;
	}

	public void release() {
		open = false;
		speech.reset();
	}
}
