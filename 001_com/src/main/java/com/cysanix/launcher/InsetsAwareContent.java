package com.cysanix.launcher;

import android.view.View;

/**
 * A drawer pane (generation B) that follows the launcher's transition between the home screen and
 * the drawer, and names the view that holds its content.
 */
public interface InsetsAwareContent {

	View getContent();

	void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStep(Launcher l, float t);

	void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
