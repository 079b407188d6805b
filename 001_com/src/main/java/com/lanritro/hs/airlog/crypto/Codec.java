package com.lanritro.hs.airlog.crypto;

import android.util.Base64;

/**
 * Base64 text of the cipher bytes, on one line so that it can travel in an HTTP header.
 */
public class Codec {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
