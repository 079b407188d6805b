package com.cysanix.launcher;

import android.view.View;

import java.util.List;

/**
 * The apps picked in a drawer view's multi-select mode.
 */
public interface AppSelection {

	boolean isInSelection(View appIcon);

	/** Toggles the app of the view in or out of the selection (as each view defines it). */
	void selectItem(View itemView, AppInfo info);

	int getSelectedCount();

	List<AppInfo> getSelectedAppInfos();

	/** The picked components, each flattened to a string. */
	String[] getSelectedFlattenAppInfos();

	void removeSelectedItems();
}
