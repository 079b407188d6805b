// Stand-in for the speech engine's native end-point detector (libEpdApiJava, JNI): energy based.
package com.weldano.tyche;

/**
 * Finds where speech starts and ends in 16-bit PCM. After each run m_epdretn is 0 (no speech
 * yet), 1 (in speech) or 2 (speech ended after the pause length of silence), and m_epdleng is
 * the length of the speech bytes returned.
 */
public class libEpdApiJava {
	public int m_epdleng = -1;
	public int m_epdretn = -1;

	private static final int THRESHOLD = 1000;
	private int sampleRate = 16000;
	private int pauseMs = 650;
	private boolean inSpeech;
	private int silentSamples;
	private int amplitude;

	public int epdJNIClientConnect(String path, Object config, int sampleRate) {
		this.sampleRate = sampleRate > 0 ? sampleRate : 16000;
		return 0;
	}

	public int epdJNIClientChannelSTART(int mode, int outputFormat, int a, int b, int c, int pauseLength) {
		pauseMs = pauseLength > 0 ? pauseLength : 650;
		inSpeech = false;
		silentSamples = 0;
		return 0;
	}

	public byte[] epdJNIClientChannelRUN(int channel, byte[] buffer, int length) {
		int n = Math.min(length, buffer == null ? 0 : buffer.length) / 2;
		long sum = 0;
		for (int i = 0; i < n; i++) {
			int s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
			sum += (long) s * s;
		}
		amplitude = n == 0 ? 0 : (int) Math.sqrt(sum / (double) n);
		if (amplitude >= THRESHOLD) {
			inSpeech = true;
			silentSamples = 0;
		} else if (inSpeech) {
			silentSamples += n;
		}
		if (inSpeech && silentSamples * 1000L / sampleRate >= pauseMs) {
			m_epdretn = 2;
		} else {
			m_epdretn = inSpeech ? 1 : 0;
		}
		if (!inSpeech) {
			m_epdleng = 0;
			return new byte[0];
		}
		m_epdleng = n * 2;
		byte[] out = new byte[m_epdleng];
		System.arraycopy(buffer, 0, out, 0, m_epdleng);
		return out;
	}

	public int epdJNIClientChannelGetSpeechAmplitude(int channel) {
		return amplitude;
	}

	public void epdJNIClientChannelRELEASE(int channel) {
		inSpeech = false;
	}

	public void epdJNIClientDisconnect() {
	}
}
