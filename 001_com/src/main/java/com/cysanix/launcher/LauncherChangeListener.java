package com.cysanix.launcher;

/**
 * Listener for launcher changes.
 */
public interface LauncherChangeListener {

    /**
     * Launcher provider changed
     */
    public void onLauncherProviderChange();

	/**
	 * Takes no arguments, so implementers fetch the current colors themselves.
	 */
	public void onExtractedColorsChanged();
}
