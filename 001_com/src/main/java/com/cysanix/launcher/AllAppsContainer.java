package com.cysanix.launcher;

import android.graphics.Rect;

/**
 * A full-screen pane over the home screen (the drawer's host, the full search): it follows the
 * launcher as the pane is shown and hidden, and takes the window insets.
 */
public interface AllAppsContainer extends InsetsAware {

	default void onStartShowAnimation(Launcher launcher, boolean animated, boolean toWorkspace) {
	}

	default void onShowAllApps(Launcher launcher, boolean animated, boolean toWorkspace) {
	}

	default void onTransitionProgress(Launcher launcher, float progress) {
	}

	default void onHideAllApps(Launcher launcher, boolean animated, boolean toWorkspace) {
	}

	@Override
	void setInsets(Rect insets);
}
