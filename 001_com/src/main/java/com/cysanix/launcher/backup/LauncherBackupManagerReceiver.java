/*
 * Turns each backup or restore result broadcast into user feedback, stored state and follow-up
 * launcher broadcasts. onReceive switches on the "result" extra. For each result it may mark the
 * matching settings screen as finished, show a success or failure toast, and clear database files
 * or temporary Drive files. It then sends the reset, reload or failure action. Failure results
 * read a numeric detail code that selects extra toast text. The crash-backup flag silences only
 * the toasts; every other step still runs.
 */
package com.cysanix.launcher.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cysanix.launcher.CategoryHelper;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.LauncherDatabases;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.cardui.controller.BaseCardUiController;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;
import com.cysanix.launcher.usersettings.PreferenceBackupRestoreActivity;
import com.cysanix.launcher.usersettings.PreferenceBackupRestoreGoogleDriveActivity;

public class LauncherBackupManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Set only in failure branches, wrapped in parentheses as the toast's second line; it
		// stays null when no detail applies.
		String subMessage = null;

		// A missing result extra gives -1, which matches no case and reaches default, so nothing
		// happens.
		final int resultCode = intent.getIntExtra("result", -1);
		final boolean isBackupForCrash = intent
				.getBooleanExtra("is_backup_for_crash", false);

		// All three actions are built up front; each branch sends the ones it needs.
		Intent resetIntent = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RESET");
		Intent reloadIntent = new Intent(
				"com.cysanix.launcher.intent.action.BACKUP_PREFERENCE_RELOAD");
		Intent failIntent = new Intent(
				"com.cysanix.launcher.intent.action.RELOAD_FAIL_LAUNCHER");

		switch (resultCode) {

		// A local restore finished. Steps run in order: clear the screen flag, toast, refresh
		// categories, delete database files, store the flag, let card UI handle the restore, then
		// reset before reload.
		case LauncherBackupManager.DB_IMPORT_SUCCESS: {
			/*
			 * 파일 복원이 완료된 경우
			 */

			PreferenceBackupRestoreActivity.setRestoreFromBackupFileCompleted();

			// 성골 메시지 출력
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, context.getResources()
						.getString(R.string.backup_toast_import_success), null,
						R.drawable.icon_toast_done, false);
			}
			CategoryHelper.refreshCategories(context);

			/*
			 * 데이터베이스 객체는 따로 제거한다.
			 */
			LauncherDatabases.removeAllDatabaseFiles(context);

			// commit() writes synchronously, so the flag is saved before the reset broadcast goes
			// out.
			SharedPreferences sp = Settings2.getTempPreferences(context);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("do.not.need.restoring", true);
			edit.commit();

			BaseCardUiController.handleRestore(context);

			context.sendBroadcast(resetIntent);

			context.sendBroadcast(reloadIntent);

			break;
		}

		// A local backup finished. The Drive completion flag is cleared here as well, and the
		// reload broadcast is sent even during a crash backup.
		case LauncherBackupManager.DB_EXPORT_SUCCESS:
			/*
			 * 백업 수행이 완료된 경우
			 */

			ManagementPreferenceFragment.setBackupInGoogleDriveCompleted();

			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, context.getResources()
						.getString(R.string.backup_toast_export_success), null,
						R.drawable.icon_toast_done, false);
				// Sent only for a backup the user asked for; crash backups do not announce a new
				// file.
				Intent brintentBackupFileCreated = new Intent(
						"com.cysanix.launcher.intent.action.BACKUP_FILE_CREATED");
				context.sendBroadcast(brintentBackupFileCreated);
			}

			context.sendBroadcast(reloadIntent);

			break;

		case LauncherBackupManager.DB_IMPORT_FAILED: {
			/*
			 * 파일 복원에 실패한 경우
			 */

			PreferenceBackupRestoreActivity.setRestoreFromBackupFileCompleted();

			// 에러 메시지를 출력
			String detail = null;
			// A missing extra gives -1, so there is no detail text. Import codes: 0 and 5 mean an
			// opening error, 1 and 4 an invalid file, 2 I/O, 3 SQLite, 6 free text from the detail
			// extra, anything else no detail. For example, value 2 gives subMessage "(" + I/O text
			// + ")".
			int value = intent.getIntExtra("LauncherBackupManger.value", -1);
			if (value != -1) {
				switch (value) {
				case 0:
				case 5:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_backup_file_opening_error);
					break;
				case 1:
				case 4:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_invalid_backup_file_error);
					break;
				case 2:
					detail = context.getResources().getString(
							R.string.backup_toast_import_fail_detail_io_exception);
					break;
				case 3:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_sqlite_exception);
					break;
				case 6:
					detail = intent
							.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			String title = context.getResources().getString(
					R.string.backup_toast_import_failed);
			// With no detail the toast shows only the title, because subMessage stays null.
			if (detail != null) {
				subMessage = "(" + detail + ")";
			}
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, title, subMessage,
						R.drawable.icon_toast_aleart, true);
			}

			// Sent even when the toast is suppressed, so listeners learn of the failure either
			// way.
			context.sendBroadcast(failIntent);

			break;
		}

		case LauncherBackupManager.DB_EXPORT_FAILED: {
			/*
			 * 백업 수행에 실패한 경우
			 */

			// 백업 실패 안내 메시지를 출력한다.
			String detail = null;
			// Export codes differ from the import ones: 0 is I/O, 1 SAX, 4 SQLite, 5 free text.
			// Codes 2 and 3, and any others, give no detail.
			int value = intent.getIntExtra("LauncherBackupManger.value", -1);
			if (value != -1) {
				switch (value) {
				case 0:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_io_exception);
					break;
				case 1:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_sax_exception);
					break;
				case 4:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_sqlite_exception);
					break;
				case 5:
					detail = intent
							.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			String title = context.getResources().getString(
					R.string.backup_toast_export_failed);
			if (detail != null) {
				subMessage = "(" + detail + ")";
			}
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, title, subMessage,
						R.drawable.icon_toast_aleart, true);
			}
			break;
		}

		// Result codes 10 and 11 are literals for importing another launcher's data; they use the
		// plain short toast, not the icon toast.
		case 10:
			/*
			 * 다른 런처의 데이터를 성공적으로 가져온 경우
			 */

			if (!isBackupForCrash) {
				showToast(context, context.getResources().getString(
						R.string.backup_toast_otherlauncher_import_success));
			}
			// Only a reset follows this import; no reload is sent and database files are not
			// removed.
			context.sendBroadcast(resetIntent);

			break;

		case 11:
			/*
			 * 다른 런처의 데이터를 가져오지 못한 경우
			 */

			if (!isBackupForCrash) {
				showToast(context, context.getResources().getString(
						R.string.backup_toast_otherlauncher_import_failed));
			}

			context.sendBroadcast(failIntent);

			break;

		// Unlike the other success cases, this one sets no completion flag and deletes no file; it
		// only toasts and sends the reload broadcast.
		case LauncherBackupManager.DB_GOOGLEDRIVE_EXPORT_SUCCESS:
			/*
			 * 구글 드라이브 백업이 완료된 경우
			 */

			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, context.getResources()
						.getString(R.string.googledrive_backup_toast_export_success), null,
						R.drawable.icon_toast_done, false);
			}

			context.sendBroadcast(reloadIntent);

			break;

		// The temporary file path is getSaveRestoreFilePath() joined directly to the file name, so
		// that path must already end with a separator. No failure broadcast is sent in this case.
		case LauncherBackupManager.DB_GOOGLEDRIVE_EXPORT_FAILED: {
			/*
			 * 구글 드라이브 백업에 실패한 경우
			 */

			ManagementPreferenceFragment.setBackupInGoogleDriveCompleted();

			// 구글 드라이브 백업을 위한 임시 파일을 제거한다.
			Utilities.deleteFile(GoogleDriveBackupManager.getsInstance()
					.getSaveRestoreFilePath()
					+ "launcherplanet_backup_temp");

			// 백업 실패 안내 메시지를 출력한다.
			String detail = null;
			// Same code-to-text table as the local export failure above.
			int value = intent.getIntExtra("LauncherBackupManger.value", -1);
			if (value != -1) {
				switch (value) {
				case 0:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_io_exception);
					break;
				case 1:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_sax_exception);
					break;
				case 4:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_export_fail_detail_sqlite_exception);
					break;
				case 5:
					detail = intent
							.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			String title = context.getResources().getString(
					R.string.backup_toast_export_failed);
			if (detail != null) {
				subMessage = "(" + detail + ")";
			}
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, title, subMessage,
						R.drawable.icon_toast_aleart, true);
			}

			break;
		}

		// Like the local restore, but it does not refresh categories, and it deletes the temporary
		// download before the card UI restore and the broadcasts.
		case LauncherBackupManager.DB_GOOGLEDRIVE_IMPORT_SUCCESS: {
			/*
			 * 구글 드라이브 복원이 완료된 경우
			 */

			PreferenceBackupRestoreGoogleDriveActivity
					.setRestoreFromBackupFileCompleted();

			// 성골 메시지 출력
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, context.getResources()
						.getString(R.string.backup_toast_import_success), null,
						R.drawable.icon_toast_done, false);
			}

			/*
			 * 데이터베이스 객체는 따로 제거한다.
			 */
			LauncherDatabases.removeAllDatabaseFiles(context);

			SharedPreferences sp = Settings2.getTempPreferences(context);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("do.not.need.restoring", true);
			edit.commit();

			// 임시 백업 파일을 제거한다.
			Utilities.deleteFile(GoogleDriveBackupManager.getsInstance()
					.getSaveRestoreFilePath()
					+ "launcherplanet_backup_temp");

			// Runs after the database files are removed and the flag is committed, matching the
			// order used for a local restore.
			BaseCardUiController.handleRestore(context);

			context.sendBroadcast(resetIntent);

			context.sendBroadcast(reloadIntent);

			break;
		}

		case LauncherBackupManager.DB_GOOGLEDRIVE_IMPORT_FAILED: {
			/*
			 * 구글 드라이브 복원에 실패한 경우
			 */

			PreferenceBackupRestoreGoogleDriveActivity
					.setRestoreFromBackupFileCompleted();

			// 에러 메시지를 출력
			String detail = null;
			// Same code-to-text table as the local import failure.
			int value = intent.getIntExtra("LauncherBackupManger.value", -1);
			if (value != -1) {
				switch (value) {
				case 0:
				case 5:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_backup_file_opening_error);
					break;
				case 1:
				case 4:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_invalid_backup_file_error);
					break;
				case 2:
					detail = context.getResources().getString(
							R.string.backup_toast_import_fail_detail_io_exception);
					break;
				case 3:
					detail = context
							.getResources()
							.getString(
									R.string.backup_toast_import_fail_detail_sqlite_exception);
					break;
				case 6:
					detail = intent
							.getStringExtra("LauncherBackupManager.detail");
					break;
				default:
					break;
				}
			}

			String title = context.getResources().getString(
					R.string.backup_toast_import_failed);
			if (detail != null) {
				subMessage = "(" + detail + ")";
			}
			if (!isBackupForCrash) {
				Utilities.showToastWithIcon(context, title, subMessage,
						R.drawable.icon_toast_aleart, true);
			}

			// 임시 백업 파일을 제거한다.
			Utilities.deleteFile(GoogleDriveBackupManager.getsInstance()
					.getSaveRestoreFilePath()
					+ "launcherplanet_backup_temp");

			// The temporary file is removed before the failure broadcast, so no stale download
			// remains for the next attempt.
			context.sendBroadcast(failIntent);

			break;
		}

		// Result codes not listed above are ignored.
		default:
			break;
		}
	}

	/**
	 * Utilities.showToast returns the Toast without showing it, so show() is called here with a
	 * short duration.
	 */
	private void showToast(Context context, String text) {
		Toast toast = Utilities.showToast(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

}
