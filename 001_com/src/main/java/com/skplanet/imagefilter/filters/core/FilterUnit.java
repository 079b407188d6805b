package com.skplanet.imagefilter.filters.core;

import android.graphics.Bitmap;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.pipeline.core.FilterTarget;

/**
 * One filter: draws each frame it gets at the canvas's size with its step value (strength, 0 to
 * 1) and hands the result to its listener.
 */
public abstract class FilterUnit implements FilterTarget {

	protected final FilterCanvas mCanvas;
	protected float mStepValue;
	private OnBitmapReadyListener mOnBitmapReadyListener;

	protected FilterUnit(FilterCanvas canvas) {
		mCanvas = canvas;
	}

	public void setStepValue(float stepValue) {
		mStepValue = stepValue;
	}

	public float getStepValue() {
		return mStepValue;
	}

	public void setOnBitmapReadyListener(OnBitmapReadyListener listener) {
		mOnBitmapReadyListener = listener;
	}

	@Override
	public void newFrameReady(Bitmap frame) {
		FilterRenderer renderer = new FilterRenderer(mCanvas, frame);
		renderer.setFilter(this);
		renderer.render();
	}

	/**
	 * Called by the renderer with the drawn frame.
	 */
	void onRendered(Bitmap output) {
		if (mOnBitmapReadyListener != null) {
			mOnBitmapReadyListener.onBitmapReady(output);
		}
	}
}
