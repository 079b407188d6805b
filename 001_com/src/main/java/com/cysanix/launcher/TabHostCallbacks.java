package com.cysanix.launcher;

import android.view.View;

/**
 * The picker content's part in the launcher's open and close transition of the widget picker.
 */
interface TabHostCallbacks {
	View getContent();

	void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStep(Launcher l, float t);

	void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
