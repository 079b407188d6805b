package com.skplanet.imagefilter.pipeline.core;

import android.graphics.Bitmap;

import com.skplanet.imagefilter.FilterCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of a pipeline: a still picture that is handed to each target when processed.
 */
public class SourcePicture {

	private final FilterCanvas mCanvas;
	private Bitmap mBitmap;
	private final List<FilterTarget> mTargets = new ArrayList<FilterTarget>();

	public SourcePicture(FilterCanvas canvas, Bitmap bitmap) {
		mCanvas = canvas;
		mBitmap = bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * A target already added is ignored.
	 */
	public synchronized void addTarget(FilterTarget target) {
		if (!mTargets.contains(target)) {
			mTargets.add(target);
		}
	}

	public synchronized void removeTarget(FilterTarget target) {
		mTargets.remove(target);
	}

	/**
	 * Drops all targets, so the picture can feed a new filter.
	 */
	public synchronized void reset() {
		mTargets.clear();
	}

	/**
	 * Sends the picture to every target on the canvas's render thread.
	 */
	public void processImage() {
		final Bitmap frame = mBitmap;
		final List<FilterTarget> targets;
		synchronized (this) {
			targets = new ArrayList<FilterTarget>(mTargets);
		}
		mCanvas.queueEvent(new Runnable() {
			@Override
			public void run() {
				for (FilterTarget target : targets) {
					target.newFrameReady(frame);
				}
			}
		});
	}
}
