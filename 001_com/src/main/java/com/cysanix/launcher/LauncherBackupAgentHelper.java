package com.cysanix.launcher;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.content.Context;

/**
 * The system backup agent of the launcher; LauncherProvider tells it when the home layout changed.
 */
public class LauncherBackupAgentHelper extends BackupAgentHelper {
	private static BackupManager backupManager;

	public static void dataChanged(Context context) {
		if (backupManager == null) {
			backupManager = new BackupManager(context);
		}
		backupManager.dataChanged();
	}
}
