package com.cysanix.cardviewer.common;

/**
 * The state of the viewer's process that outlives its pages: whether the heap is so full that the
 * pages should be rebuilt from scratch.
 */
public class AppState {
	/** Share of the maximum heap above which the viewer reloads before building its pages. */
	private static final float MEMORY_CLEAN_RATIO = 0.9f;
	private static AppState sInstance;

	public static synchronized AppState getInstance() {
		if (sInstance == null) {
			sInstance = new AppState();
		}
		return sInstance;
	}

	public boolean needsMemoryClean() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return used > runtime.maxMemory() * MEMORY_CLEAN_RATIO;
	}

	public static synchronized void releaseInstance() {
		sInstance = null;
	}

	public void release() {
		releaseInstance();
	}
}
