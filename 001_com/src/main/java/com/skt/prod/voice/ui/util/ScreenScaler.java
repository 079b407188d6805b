/*
 * Scales sizes drawn for a 1080-wide, 1920-tall layout to the real screen. Width and height are
 * scaled separately.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes drawn for a 1080 x 1920 screen to this screen.
 */
public class ScreenScaler {
	private static final float BASE_WIDTH = 1080f;
	private static final float BASE_HEIGHT = 1920f;

	private final DisplayMetrics metrics;

	public ScreenScaler(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public float scaledFontPixel(float px) {
		// On a 720-wide screen, 30 px becomes 30 × 720 / 1080 = 20.
		return px * metrics.widthPixels / BASE_WIDTH;
	}

	public int convertHeight(float px) {
		// On a 1280-tall screen, 100 px becomes 66.7, rounded to 67.
		return Math.round(px * metrics.heightPixels / BASE_HEIGHT);
	}
}
