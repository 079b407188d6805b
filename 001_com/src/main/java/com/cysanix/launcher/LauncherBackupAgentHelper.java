package com.cysanix.launcher;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.UserManager;

/**
 * The system backup agent of the launcher; LauncherProvider tells it when the home layout changed.
 */
public class LauncherBackupAgentHelper extends BackupAgentHelper {
	private static BackupManager backupManager;

	/**
	 * The launcher's preferences and its settings go with the system backup; they come back only
	 * for the device's own user.
	 */
	@Override
	public void onCreate() {
		boolean isDefaultProfile = ((UserManager) getSystemService(Context.USER_SERVICE)).isSystemUser();
		addHelper("launcher.preferences", new PreferencesBackupHelper(this, "launcher.preferences", isDefaultProfile));
		addHelper("setting", new PreferencesBackupHelper(this, "setting", isDefaultProfile));
	}

	public static void dataChanged(Context context) {
		if (backupManager == null) {
			backupManager = new BackupManager(context);
		}
		backupManager.dataChanged();
	}
}
