package com.cysanix.launcher;

/**
 * A drop target of the drawer and its folders, added to and removed from the DragController
 * under this name.
 */
public interface DragHandler extends DropTarget2 {
}
