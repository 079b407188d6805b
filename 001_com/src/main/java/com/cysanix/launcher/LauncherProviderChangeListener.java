package com.cysanix.launcher;

/**
 * Told by LauncherProvider when its data or the extracted wallpaper colours change.
 */
public interface LauncherProviderChangeListener {
	void onLauncherProviderChange();

	void onExtractedColorsChanged();
}
