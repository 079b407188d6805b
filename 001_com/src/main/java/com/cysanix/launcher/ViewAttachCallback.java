package com.cysanix.launcher;

/**
 * Told when a menu is put into an action bar view, before its items are shown.
 */
public interface ViewAttachCallback {
	void onAttach(SnowActionBarContextView view);
}
