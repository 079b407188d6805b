/*
 * Shared-preferences backup helper whose restore step runs only when it was built for the default
 * profile; backup itself is inherited unchanged.
 */
package com.cysanix.launcher;

import android.app.backup.BackupDataInputStream;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

import com.cysanix.launcher.util.LauncherLog;

/**
 * @brief [UI/UX] 백업/복원 Helper 클래스
 */
public class PreferencesBackupHelper extends SharedPreferencesBackupHelper {

	private final boolean enabled;

	public PreferencesBackupHelper(Context ctx, String prefGroup, boolean isDefaultProfile) {
		super(ctx, prefGroup);
		enabled = isDefaultProfile;
	}

    public void restoreEntity(BackupDataInputStream data) {
        // For other profiles each incoming entity is skipped, so existing preferences are left as
        // they are.
        if (enabled) {
        	LauncherLog.v("LauncherPreferencesBackupHelper", "restoring preferences");
            super.restoreEntity(data);
        }
    }
}
