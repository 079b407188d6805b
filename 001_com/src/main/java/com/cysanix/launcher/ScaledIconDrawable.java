/*
 * Reports an intrinsic size of the bitmap's size times scale, rounded, but always draws the whole
 * bitmap stretched into whatever bounds it is given, with filtering to smooth the resize. A null
 * bitmap gives a 0 by 0 size, and a null or recycled bitmap draws nothing.
 */
package com.cysanix.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon bitmap drawn at scale times its size (the icon size setting).
 */
public class ScaledIconDrawable extends Drawable {
	private final Bitmap bitmap;
	private final float scale;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Covers the whole bitmap; it is set once in the constructor and stays empty when the bitmap
	 * is null.
	 */
	private final Rect srcRect = new Rect();

	public ScaledIconDrawable(Bitmap bitmap, float scale) {
		this.bitmap = bitmap;
		this.scale = scale;
		if (bitmap != null) {
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, srcRect, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// For example, a 48 px wide bitmap at scale 1.25 reports 60 px.
		return bitmap != null ? Math.round(bitmap.getWidth() * scale) : 0;
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap != null ? Math.round(bitmap.getHeight() * scale) : 0;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public int getAlpha() {
		return paint.getAlpha();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, so nothing behind it is assumed to be
		// covered.
		return PixelFormat.TRANSLUCENT;
	}
}
