package com.cysanix.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view that takes drops: DragController asks it, under the touch point, to accept, highlight
 * and take the dragged item. (DropTarget holds the drag source's callbacks.)
 */
public interface DropTarget2 {

	/**
	 * One drag in progress: where it is, what is dragged, from where, and its floating view.
	 */
	class DragObject {
		public int x = -1;
		public int y = -1;

		/** X offset from the upper-left corner of the cell to where the item was grabbed. */
		public int xOffset = -1;

		/** Y offset from the upper-left corner of the cell to where the item was grabbed. */
		public int yOffset = -1;

		/** True when the drag ended with a drop (onDragExit is then followed by onDrop). */
		public boolean dragComplete = false;

		/** The floating view of the item. */
		public DragView dragView = null;

		/** The data of the dragged item. */
		public Object dragInfo = null;

		/** Where the drag started. */
		public DropTarget dragSource = null;

		/** Set by a target that ran onDrop asynchronously. */
		public Runnable postAnimationRunnable = null;

		/** True when the drag was cancelled. */
		public boolean cancelled = false;

		/**
		 * True while the drag view is removed by DragController once the drop ended; a target
		 * that animates the view itself sets it to false and removes it when done.
		 */
		public boolean deferDragViewCleanupPostAnimation = true;

		public DragObject() {
		}
	}

	boolean isDropEnabled();

	void onDrop(DragObject dragObject);

	void onDragEnter(DragObject dragObject);

	void onDragOver(DragObject dragObject);

	void onDragExit(DragObject dragObject);

	/**
	 * The drag ended with a fling towards the remove target.
	 */
	void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

	boolean acceptDrop(DragObject dragObject);

	/** The target's rectangle in DragLayer coordinates. */
	void getHitRectRelativeToDragLayer(Rect outRect);

	void getLocationInDragLayer(int[] loc);
}
