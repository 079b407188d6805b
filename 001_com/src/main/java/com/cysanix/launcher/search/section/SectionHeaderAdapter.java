package com.cysanix.launcher.search.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Interface providing information about sections.
 * This interface can be implemented by adapters which support sections in a list.
 */
public interface SectionHeaderAdapter extends ListAdapter {
    /**
     * Get the number of headers in the list
     */
    int getNumHeaders();

    /**
     * Get a header view for the list
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Get the number of list items under the given header index.
     */
    int getCountForHeader(int header);
}
