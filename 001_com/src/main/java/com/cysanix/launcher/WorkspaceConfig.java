package com.cysanix.launcher;

import android.content.Context;

/**
 * Which layout XML a new home database starts from.
 */
public class WorkspaceConfig {
	/**
	 * 0: LauncherProvider then takes the layout stored earlier, else its default
	 * (default_workspace, or default_workspace_no_all_apps when all apps is off).
	 */
	public static int getWorkspaceDefaultResourceId(Context context) {
		return 0;
	}
}
