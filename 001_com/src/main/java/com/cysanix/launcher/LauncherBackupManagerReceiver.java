/*
 * Turns the integer "result" extra of a backup broadcast into a toast and follow-up broadcasts.
 * Results cover import and export success or failure, import from another launcher, and cloud
 * export. Failed imports and exports read a reason code from a second extra and map it to a detail
 * shown in parentheses. A successful import also marks the setting preferences so no restore is
 * needed, then asks for a launcher reset and a preference reload; a failed import asks the
 * launcher to reload instead. A missing result defaults to -1 and does nothing.
 */
package com.cysanix.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class LauncherBackupManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int result = intent.getIntExtra("result", -1);
		Resources r = context.getResources();
		// All three follow-up intents are built up front; each case sends only the ones it needs.
		Intent resetLauncherService = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RESET");
		Intent backupPrefs = new Intent("com.cysanix.launcher.intent.action.BACKUP_PREFERENCE_RELOAD");
		Intent reLaunchLauncherService = new Intent("com.cysanix.launcher.intent.action.RELOAD_FAIL_LAUNCHER");
		switch (result) {
		case 0: // import succeeded
			AppUtils.showCustomToast(context, r.getString(R.string.backup_toast_import_success), null, R.drawable.icon_toast_done, false);
			CategoryHelper.refreshCategories(context);
			SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// commit writes synchronously, so the flag is stored before the reset and reload
			// broadcasts below go out.
			editor.putBoolean("do.not.need.restoring", true);
			editor.commit();
			
			context.sendBroadcast(resetLauncherService);
			context.sendBroadcast(backupPrefs);
			break;
		case 1: // export succeeded
			AppUtils.showCustomToast(context, r.getString(R.string.backup_toast_export_success), null, R.drawable.icon_toast_done, false);
			context.sendBroadcast(backupPrefs);
			break;
		case 2: // import failed
			// The key must match the sender's exactly, character for character, and -1 means no
			// reason was given.
			int failedReason = intent.getIntExtra("LauncherBackupManger.value", -1);
			String failedImportDetailLog = null;
			if (failedReason != -1){
				// Import reasons 0 and 5 share the file-opening message, and 1 and 4 share the
				// invalid-file message. Reason 6 carries free text from the sender, and unknown
				// codes give no detail.
				switch (failedReason) {
				case 0:
				case 5:
					failedImportDetailLog = r.getString(R.string.backup_toast_import_fail_detail_backup_file_opening_error);
					break;
				case 1:
				case 4:
					failedImportDetailLog = r.getString(R.string.backup_toast_import_fail_detail_invalid_backup_file_error);
					break;
				case 2:
					failedImportDetailLog = r.getString(R.string.backup_toast_import_fail_detail_io_exception);
					break;
				case 3:
					failedImportDetailLog = r.getString(R.string.backup_toast_import_fail_detail_sqlite_exception);
					break;
				case 6:
					failedImportDetailLog = intent.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			AppUtils.showCustomToast(context, r.getString(R.string.backup_toast_import_failed),
					failedImportDetailLog != null ? "("+ failedImportDetailLog + ")" : null, 
					R.drawable.icon_toast_aleart, true);
			context.sendBroadcast(reLaunchLauncherService);
			break;
		case 3: // export failed
			int failedExportReason = intent.getIntExtra("LauncherBackupManger.value", -1);
			String failedExportDetailLog = null;
			if (failedExportReason != -1) {
				// Export reasons 2 and 3 and any unknown code leave no detail, so the toast shows
				// only its headline.
				switch (failedExportReason) {
				case 0:
					failedExportDetailLog = r.getString(R.string.backup_toast_export_fail_detail_io_exception);
					break;
				case 1:
					failedExportDetailLog = r.getString(R.string.backup_toast_export_fail_detail_sax_exception);
					break;
				case 4:
					failedExportDetailLog = r.getString(R.string.backup_toast_export_fail_detail_sqlite_exception);
					break;
				case 5:
				case 6:
					failedExportDetailLog = intent.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			AppUtils.showCustomToast(context, r.getString(R.string.backup_toast_export_failed), 
					failedExportDetailLog != null ? "("+ failedExportDetailLog + ")" : null, 
							R.drawable.icon_toast_aleart, true);
			break;
		case 10: // import from another launcher succeeded
			// Results from another launcher use the plain toast helper instead of the custom one.
			showToast(context, context.getResources().getString(R.string.backup_toast_otherlauncher_import_success));
			context.sendBroadcast(resetLauncherService);
			break;
		case 11: // import from another launcher failed
			showToast(context, context.getResources().getString(R.string.backup_toast_otherlauncher_import_failed));
			context.sendBroadcast(reLaunchLauncherService);
			break;	
		case 12: // cloud export succeeded
			AppUtils.showCustomToast(context, r.getString(R.string.tcloud_backup_toast_export_success), null, R.drawable.icon_toast_done, false);
			context.sendBroadcast(backupPrefs);
			break;
		default:
			break;
		}
	}
	
	private void showToast(Context context, String text) {
		AppUtils.makeText(context, text, 0).show();
	}
}
