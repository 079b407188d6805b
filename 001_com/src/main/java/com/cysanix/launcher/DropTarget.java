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
}
