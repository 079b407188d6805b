package com.cysanix.launcher;

/**
 * Scrolls its pages while a drag hovers at its edge.
 */
public interface DragScroller {
	void scrollLeft();

	void scrollRight();

	/**
	 * The drag entered the scroll area at the left (direction 0) or right (1) edge.
	 */
	boolean onEnterScrollArea(int x, int y, int direction);

	boolean onExitScrollArea();
}
