// Stand-in for the image filter library's GL renderer: draws the image at the canvas's size without running the filter's shader.
package com.skplanet.imagefilter.filters.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.skplanet.imagefilter.FilterCanvas;

public class FilterRenderer {

	private final FilterCanvas mCanvas;
	private Bitmap mImage;
	private FilterUnit mFilter;

	public FilterRenderer(FilterCanvas canvas, Bitmap image) {
		mCanvas = canvas;
		mImage = image;
	}

	public void reset() {
		mImage = null;
		mFilter = null;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public void setFilter(FilterUnit filter) {
		mFilter = filter;
	}

	/**
	 * Draws the image into a new bitmap of the canvas's size and hands it to the filter.
	 */
	public void render() {
		if (mImage == null || mFilter == null) {
			return;
		}
		Bitmap output = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(mImage, null, new Rect(0, 0, output.getWidth(), output.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		mFilter.onRendered(output);
	}
}
