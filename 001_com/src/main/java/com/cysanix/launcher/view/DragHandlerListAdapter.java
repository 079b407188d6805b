/*
 * Combines a list adapter with drag-and-drop listener callbacks and adds a getter for an integer
 * drag handler.
 */
package com.cysanix.launcher.view;

import android.widget.ListAdapter;

public interface DragHandlerListAdapter extends ListAdapter, DragNDropListView.DragNDropListener {	
	int getDragHandler();
}
