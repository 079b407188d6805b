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
     * One drag as the info target sees it: what is dragged and how the drop went.
     */
    class DragObjectInfo {
        /** The data of the dragged item. */
        public Object dragItem;

        /** Set by a target when it took the drop. */
        public boolean handled;

        /** True when the drag ended with a drop on the target. */
        public boolean dropped;
    }
}
