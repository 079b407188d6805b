package com.cysanix.launcher;

import android.view.View;

/**
 * A drawer view (generation A) or its host as a place apps are dragged out of and dropped on.
 */
public interface DropCallbacks {

	/** The view that holds the content. */
	View getContent();

	default boolean isDropEnabled() {
		return false;
	}

	default boolean isDragEnabled() {
		return false;
	}

	/** Ends a drag that started here without a drop. */
	default void cancelDrag() {
	}

	default void onDragEnd() {
	}

	/** Clears the marks that a drag over the pages left on the cells. */
	default void deactivateCells() {
	}
}
