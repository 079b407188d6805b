package com.cysanix.launcher;

import android.content.Context;

import com.cysanix.launcher.backup.LauncherBackupManager;

/**
 * The T cloud backup screen's view of the local backup engine. Backups fetched from T cloud are
 * kept in their own folder, because the screen empties it before each download.
 */
public class BackupHelper {
	public static final String BACKUP_DIR = LauncherBackupManager.EXPORT_DIR_BASE_PATH + "tcloud/";

	private final LauncherBackupManager manager;

	public BackupHelper(Context context) {
		manager = new LauncherBackupManager(context);
	}

	public boolean isAvailable() {
		return manager.isSDCardEnable();
	}

	public String getDescription(String path) {
		return manager.getDescription(path);
	}

	public void delete(String path) {
		manager.deleteFile(path);
	}

	public void restore(String path) {
		manager.doXmlToDBImport(path);
	}
}
