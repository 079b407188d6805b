package com.skplanet.imagefilter;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A drawing target of a fixed size. Filter work runs in order on the canvas's own render thread,
 * so results arrive off the UI thread.
 */
public class FilterCanvas {

	private final int mWidth;
	private final int mHeight;
	private Handler mHandler;

	public FilterCanvas(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Runs the work on the render thread, which starts with the first call.
	 */
	public synchronized void queueEvent(Runnable runnable) {
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("FilterRenderThread");
			thread.start();
			mHandler = new Handler(thread.getLooper());
		}
		mHandler.post(runnable);
	}
}
