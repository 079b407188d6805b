package com.cysanix.launcher.search.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Interface providing header IDs for list items.
 * This interface can be implemented by adapters
 */
public interface HeaderIdAdapter extends ListAdapter {
    /**
     * Get the header ID for the item at the given position
     */
    long getHeaderId(int position);
    /**
     * Get a header view for the list
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
