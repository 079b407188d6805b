package com.cysanix.launcher;

import android.view.View;

/**
 * Drop and fling-to-delete completion callbacks, plus flags for which delete and app-info targets
 * apply.
 */
public interface DropTarget {
    void onDropCompleted(View target, DropTarget2.DragObject d, boolean success,
            boolean cancelled);
    void onFlingToDeleteCompleted();

    boolean supportsFlingToDelete();
    boolean supportsDeleteDropTarget();
    boolean supportsAppInfoDropTarget();
    float getIntrinsicIconScaleFactor();

    /**
     * One drag of the app drawer's items: where it is, what is dragged and how the drop went.
     */
    class DragObjectInfo {
        public int x = -1;
        public int y = -1;
        public int xOffset = -1;
        public int yOffset = -1;

        /** The floating view of the item. */
        public DragView dragView;

        /** The data of the dragged item. */
        public Object dragInfo;

        /** The item that was picked up. */
        public Object dragItem;
        public Object item;

        public boolean dragComplete;

        /** Set by a target when it took the drop. */
        public boolean handled;
        public boolean dropped;
        public boolean accepted;
        public boolean completed;
        public boolean dropPending;

        /** True while the drag view is left for the target to remove after its animation. */
        public boolean deferDragViewCleanup = true;
        public boolean deferDragViewCleanupPostAnimation = true;
        public Runnable postAnimationRunnable;
    }
}
