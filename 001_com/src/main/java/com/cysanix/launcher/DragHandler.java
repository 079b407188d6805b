package com.cysanix.launcher;

import android.graphics.PointF;

/**
 * A drop target of the drawer and its folders, added to and removed from the DragController
 * under this name.
 */
public interface DragHandler extends DropTarget2 {

	/** Whether items may be dragged out of this handler. */
	default boolean isDragAllowed() {
		return true;
	}

	/** The size (in cells) an item dragged to (x, y) takes here; unchanged by default. */
	default void computeSmartSize(DragObject dragObject, int x, int y, PointF smartSize) {
	}

	/** A drag that started here is over. */
	default void onDragSourceDone() {
	}
}
