package com.cysanix.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Sizes shared by the drawer's layouts, and the outline of a pressed item in a folder icon's
 * preview: the item's shape blurred into a glow around it, drawn into the room of shadowSize that
 * the picture was given.
 */
public class LayoutConstants {

	/** The room (in pixels) the outline takes around a picture, half on each side. */
	public static int shadowSize = 8;

	/** The room above the first row of the drawer's index view. */
	public static int sPageTopPadding = 0;

	private static final int OUTLINE_COLOR = 0xFF33B5E5;

	private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Draws the glow of bitmap's opaque pixels into canvas (which draws into bitmap), under the
	 * picture of the width and height given.
	 */
	public void drawOutline(Bitmap bitmap, Canvas canvas, int height, int width) {
		blurPaint.setMaskFilter(new BlurMaskFilter(Math.max(1, shadowSize / 2f), BlurMaskFilter.Blur.OUTER));
		int[] offset = new int[2];
		Bitmap glow = bitmap.extractAlpha(blurPaint, offset);
		glowPaint.setColor(OUTLINE_COLOR);
		canvas.drawBitmap(glow, offset[0], offset[1], glowPaint);
		glow.recycle();
	}
}
