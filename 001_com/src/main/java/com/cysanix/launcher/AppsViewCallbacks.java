package com.cysanix.launcher;

/**
 * A drawer view that tells the pinch zoom which section its current page shows.
 */
public interface AppsViewCallbacks {

	/** The index of the section shown on the current page, or -1. */
	int getAppsZoomScrollHint();
}
