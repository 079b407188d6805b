package com.cysanix.launcher;

/**
 * The zoomed-out view of the drawer (its sections), opened and closed by the pinch zoom.
 */
public interface ZoomView {

	/** Told when a section of the zoomed-out view is picked. */
	public interface ZoomListener {
		/**
		 * The section at the index (and its item) was picked; force closes the zoom without
		 * animating back.
		 */
		void onAppsZoomItemClick(int section, Object zoomListItem, boolean force);
	}

	void setAppsZoomListener(ZoomListener listener);

	/** Opens on the section at the index; accuratePosition scrolls it exactly into view. */
	void onAppsZoomOpen(boolean accuratePosition, int sectionIndex);

	void onAppsZoomClose(boolean fromMainPage);

	/** The scroll position to restore when the view is opened again. */
	int getSavedInstanceScrollState();
}
