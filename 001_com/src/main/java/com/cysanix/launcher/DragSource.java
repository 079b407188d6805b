package com.cysanix.launcher;

/**
 * A view that items are dragged out of; it is told how the drop ended through DropTarget.
 */
public interface DragSource extends DropTarget {
}
