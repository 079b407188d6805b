/*
 * Bitmap helpers for the voice screens: one turns any drawable into a bitmap, the other makes a
 * blurred copy of a bitmap the same size.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

	public static Bitmap Drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable gives back its own bitmap rather than a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so the bitmap is at least 1 x 1 instead of
		// failing to be created.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Blurs by scaling down to an eighth and back up with filtering; null for no bitmap.
	 */
	public static Bitmap ImageBlur(Context context, Bitmap bitmap) {
		if (bitmap == null) return null;
		// For a 1080 x 1920 bitmap this is 135 x 240. Sizes under 8 are kept at 1.
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// Scaling back up with filtering smooths between the few pixels that are left, and that
		// gives the blur.
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}
}
