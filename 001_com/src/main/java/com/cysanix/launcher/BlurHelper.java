package com.cysanix.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Turns the drawing of an icon into a glowing outline: a blurred halo in one colour around a sharp
 * edge in another, drawn in place of the icon's pixels (the pressed and focused look).
 */
public class BlurHelper {
	public static final int MAX_OUTER_BLUR_RADIUS = 12;

	private final Paint holographicPaint = new Paint();
	private final Paint blurPaint = new Paint();
	private final Paint erasePaint = new Paint();
	private final BlurMaskFilter outerBlurMaskFilter;
	private final BlurMaskFilter thickInnerBlurMaskFilter;

	public BlurHelper() {
		holographicPaint.setFilterBitmap(true);
		holographicPaint.setAntiAlias(true);
		blurPaint.setFilterBitmap(true);
		blurPaint.setAntiAlias(true);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		erasePaint.setFilterBitmap(true);
		erasePaint.setAntiAlias(true);
		outerBlurMaskFilter = new BlurMaskFilter(MAX_OUTER_BLUR_RADIUS / 2f, BlurMaskFilter.Blur.OUTER);
		thickInnerBlurMaskFilter = new BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL);
	}

	/**
	 * Fully opaque until half way, then fading out (the view while its highlight appears).
	 */
	public static float viewAlphaInterpolator(float input) {
		final float cutoff = 0.85f;
		return input < cutoff ? input / cutoff : 1.0f;
	}

	public static float highlightAlphaInterpolator(float input) {
		final float cutoff = 0.85f;
		return (float) Math.pow(input < cutoff ? input / cutoff : 1.0f, 1.5f);
	}

	/**
	 * Replaces the content of srcDst (drawn through srcDstCanvas) with its outline: a halo in
	 * outlineColor and an edge in glowColor.
	 */
	public void applyOutline(Bitmap srcDst, Canvas srcDstCanvas, int glowColor, int outlineColor) {
		Bitmap glowShape = srcDst.extractAlpha();

		blurPaint.setMaskFilter(outerBlurMaskFilter);
		int[] outerBlurOffset = new int[2];
		Bitmap outerBlur = glowShape.extractAlpha(blurPaint, outerBlurOffset);

		blurPaint.setMaskFilter(thickInnerBlurMaskFilter);
		int[] thickInnerBlurOffset = new int[2];
		Bitmap thickInnerBlur = glowShape.extractAlpha(blurPaint, thickInnerBlurOffset);

		// Keep only the rim of the inner blur: erase the sharp shape from it.
		Canvas thickCanvas = new Canvas(thickInnerBlur);
		thickCanvas.drawBitmap(glowShape, -thickInnerBlurOffset[0], -thickInnerBlurOffset[1], erasePaint);
		thickCanvas.setBitmap(null);

		srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		holographicPaint.setColor(outlineColor);
		srcDstCanvas.drawBitmap(outerBlur, outerBlurOffset[0], outerBlurOffset[1], holographicPaint);
		holographicPaint.setColor(glowColor);
		srcDstCanvas.drawBitmap(thickInnerBlur, thickInnerBlurOffset[0], thickInnerBlurOffset[1], holographicPaint);

		thickInnerBlur.recycle();
		outerBlur.recycle();
		glowShape.recycle();
	}
}
