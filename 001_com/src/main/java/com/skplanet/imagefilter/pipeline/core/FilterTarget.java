package com.skplanet.imagefilter.pipeline.core;

import android.graphics.Bitmap;

/**
 * A pipeline stage that takes frames from a source.
 */
public interface FilterTarget {

	public interface OnBitmapReadyListener {
		public void onBitmapReady(Bitmap bitmap);
	}

	/**
	 * Called on the render thread with the source's current frame.
	 */
	public void newFrameReady(Bitmap frame);
}
