package com.lanritro.hs.airlogsv.encrypt;

/**
 * Base64 text of the cipher bytes, on one line so that it can travel in an HTTP header.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}
}
