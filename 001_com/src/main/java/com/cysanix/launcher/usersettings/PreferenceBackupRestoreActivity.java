/*
 * Lists up to three of the newest backup files from the export directory, followed by a fixed
 * "reset home" row, and handles delete, restore-from-file and reset. Delete and restore open
 * dialog fragments, which rebuild this list through UpdateListener2.onUpdate. Restore-from-file
 * sets the static restoreInProgress flag; it is cleared by a cancel, by a success-or-failure
 * result broadcast, or by setRestoreFromBackupFileCompleted. Reset runs an AsyncTask guarded by
 * the static restoring flag. These flags and the shared progress dialog are static and outlive one
 * activity instance, so onResume shows the progress overlay again while either operation is still
 * marked as running.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.ConfigManager;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.util.ResourceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class PreferenceBackupRestoreActivity extends TrackedActivity implements UpdateListener2 {

	private BackupResultReceiver resultReceiver;
	private LinearLayout backupListView;

	/**
	 * Read once in onCreate. When it is false, reloadBackupData lists only the reset row.
	 */
	private boolean sdCardEnabled;
	/**
	 * True from the reset task's onPreExecute until onRestoreFinished, and checked before another
	 * reset can start.
	 */
	private static boolean restoring = false;
	/**
	 * Set when a restore dialog is opened, so that a second tap on any restore row does nothing
	 * until the flag is cleared.
	 */
	private static boolean restoreInProgress = false;
	private View progressView;

	/**
	 * Shared by the activity, the reset task and BackupRestoreFragment. showProgressDialog
	 * dismisses the previous dialog before storing a new one, so at most one is tracked.
	 */
	private static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_backup_activity);

		sdCardEnabled = (new LauncherBackupManager(this)).isSDCardEnable();

		backupListView = (LinearLayout) findViewById(R.id.preference_widget_backup_list_view);
		reloadBackupData();

		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);

		setLogEventForStart("Settings Restore");
		
		// showProgress uses this view, and onResume calls showProgress, so it must be assigned
		// here in onCreate.
		progressView = findViewById(R.id.preference_backuprestore_progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with unregisterBackupReceiver in onPause. The null check inside keeps it to a
		// single registration.
		registerBackupReceiver();
		// The overlay is shown only if it is not already visible; otherwise any stale overlay is
		// hidden.
		if (isRestoring() || restoreInProgress) {
			if (progressView.getVisibility() != View.VISIBLE)
				showProgress(true);
		} else {
			showProgress(false);
		}
	}

	@Override
	protected void onPause() {
		unregisterBackupReceiver();
		// The progress dialog belongs to this activity's window, so it is closed whenever the
		// activity pauses.
		dismissProgressDialog();
		super.onPause();
	}

	/**
	 * Rebuilds every row from scratch: it removes all views, adds one row per listed backup, then
	 * always appends the reset row, even when the SD card is disabled or no backups exist.
	 */
	public void reloadBackupData() {
		if (backupListView != null) {

			backupListView.removeAllViews();

			LauncherBackupManager lbm;

			String dirPath = LauncherBackupManager.EXPORT_DIR_BASE_PATH;
			File dir = new File(dirPath);

			if (sdCardEnabled) {
				if (dir != null && dir.exists() && dir.isDirectory()) {

					File[] files = dir.listFiles();
					// listFiles returns null on an I/O error, so an empty array keeps the loop
					// below simple.
					if (files == null) {
						files = new File[0];
					}
					final ArrayList<File> fileList = new ArrayList<File>();
					for (final File f : files) {
						if (f.isFile()) {
							// Only plain files are listed, and the file named "BACKUP_DB" is left
							// out.
							if (!f.getName().equals("BACKUP_DB")) {
								fileList.add(f);
							}
						}
					}

					// newest backups first
					Collections.sort(fileList, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							// Compares with < and > rather than subtracting the two long times, so
							// there is no int overflow. For example, 200 vs 100 returns -1, which
							// puts the file with time 200 first.
							return  lhs.lastModified() > rhs.lastModified() ? -1 : (lhs.lastModified() < rhs.lastModified() ) ? 1 : 0;
						}
					});

					// Drops the oldest files from the end. With five files, indices 3 and 4 are
					// removed and the three newest remain.
					while (fileList.size() > 3) {
						fileList.remove(fileList.size() - 1);
					}

					if (fileList.size() > 0) {
						lbm = new LauncherBackupManager(this);
						// Locale.US keeps the date and time digits in the same format whatever the
						// device locale is.
						SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
						SimpleDateFormat sdformat2 = new SimpleDateFormat("HH:mm", Locale.US); 

						for (final File f : fileList) {
							View item = getLayoutInflater().inflate(R.layout.preference_backup_activity_item, backupListView, false );
							backupListView.addView(item);

							Date d = new Date(f.lastModified());
							((TextView)item.findViewById(R.id.preference_widget_backup_item_date)).setText(sdformat.format(d));
							((TextView)item.findViewById(R.id.preference_widget_backup_item_time)).setText(sdformat2.format(d));

							String description = lbm.getDescription(f.getAbsolutePath());
							((TextView)item.findViewById(R.id.preference_widget_backup_item_description)).setText(description);

							TextView delete = (TextView)item.findViewById(R.id.preference_widget_backup_item_delete);
							TextView restore = (TextView)item.findViewById(R.id.preference_widget_backup_item_restore);

							delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the path string is passed. The fragment deletes the
									// file on confirm, then calls onUpdate, which rebuilds this
									// list.
									BackupDeleteFragment df = BackupDeleteFragment.newInstance(f.toString());
									df.show(getFragmentManager(), "PreferenceBackupRestoreActivity_BackupDelete");
								}
							});

							restore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The flag is set before the dialog is shown, so a quick
									// double tap opens only one restore dialog.
									if (!restoreInProgress) {
										restoreInProgress = true;
										BackupRestoreFragment rf = new BackupRestoreFragment();
										final Bundle args = new Bundle();
										args.putString("filepath", f.toString());
										rf.setArguments(args);
										rf.show(getFragmentManager(), "PreferenceBackupRestoreActivity_BackupRestore");
									}
								}
							});

						}

					}
				}
			} // if sdcard enabled


			// The reset row reuses the backup item layout, with its date/time section and delete
			// button hidden.
			View item = getLayoutInflater().inflate(R.layout.preference_backup_activity_item, backupListView, false );
			backupListView.addView(item);

			((TextView)item.findViewById(R.id.preference_widget_backup_item_description)).setText(R.string.setting_management_backup_restore_home);
			item.findViewById(R.id.preference_widget_backup_item_bottom).setVisibility(View.GONE);
			item.findViewById(R.id.preference_widget_backup_item_delete).setVisibility(View.GONE);
			item.findViewById(R.id.preference_widget_backup_item_restore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isRestoring()) {
	                    // The progress dialog appears only on API 21 and above; onRestoreFinished
	                    // dismisses it under the same check.
	                    if (android.os.Build.VERSION.SDK_INT >= 21) {
							showProgressDialog(PreferenceBackupRestoreActivity.this, getString(R.string.googledrive_backup_restoring));
	                    }
						(new AsyncTask<Void, Void, Integer>() {

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								// onPreExecute runs on the main thread before the background work
								// starts, so a second click handled after this sees restoring as
								// true.
								restoring = true;
							}
							
							@Override
							protected Integer doInBackground(Void... params) {
								try
								{
									// While the launcher is still loading, this returns 0 without
									// resetting anything, and the error toast is shown.
									if(Launcher.sFinishLoading == false) {
										return 0;
									}
									
									LauncherBackupManager manager = new LauncherBackupManager(PreferenceBackupRestoreActivity.this);
									SharedPreferences prefs = ResourceManager.getSharedPreferences(PreferenceBackupRestoreActivity.this);
									// The selected theme is read before the preferences are
									// cleared, so it can be put back and reapplied.
									final String selectedTheme = prefs.getString("theme.default.selected", null);

									// The reset steps below run only when clearUserData returns
									// true. Otherwise control falls through to return 0 and the
									// error toast.
									if(manager.clearUserData() == true) {	
										SharedPreferences.Editor e = prefs.edit();
										e.clear();
										if(selectedTheme != null) {
											e.putString("theme.default.selected", selectedTheme);
										}
										e.commit();
										
										LauncherApp.getInstance().getIconCache().flush();
										LauncherApp.getInstance().getModel().resetLoader();
										LauncherApp.getInstance().getResourceManager().applyDefaultTheme(selectedTheme, false);
										// The default wallpaper is applied on its own thread, so
										// the task returns without waiting for it.
										new Thread() {
											@Override
											public void run() {
												LauncherApp.getInstance().getResourceManager().applyDefaultWallpaper(selectedTheme); 
											}
										}.start();
	
										SharedPreferences.Editor ePrefs = Settings2.getSettingPreferences(PreferenceBackupRestoreActivity.this).edit();
										ePrefs.clear();
										// These first-run flags are set again right after
										// clearing, so the splash and help screens are not shown
										// after a reset.
										ePrefs.putBoolean("splash.dismissed", true);
										ePrefs.putBoolean("help.first.run.launcher.help.dismissed", true);
										ePrefs.commit();
										
										SharedPreferences.Editor tPrefs = Settings2.getTempPreferences(PreferenceBackupRestoreActivity.this).edit();
										tPrefs.clear();
										tPrefs.putBoolean("do.not.need.restoring", true);
										tPrefs.commit();
	
										// The persistent-home config is reapplied only when the
										// remote config preference enables it.
										if(Settings2.getRemoteConfigPreference(PreferenceBackupRestoreActivity.this).getBoolean("persistent_home", false)) {
											ConfigManager.getInstance().updateLocalConfig(ConfigManager.getPersistentHomeKeyMap());
										}
										LauncherDatabaseManager.getInstance().reset();
										CategoryDatabase.createInstance(PreferenceBackupRestoreActivity.this, true);
										// The title alias update time goes back to 0 here, and
										// again after a file import in BackupRestoreFragment.
										Settings2.setTitleAliasUpdatedTime(PreferenceBackupRestoreActivity.this, 0L);
										UserSettingsMainActivity.notifyPreferenceChanged(PreferenceBackupRestoreActivity.this ,"reset", true);
										return 1;
										
									}
								} catch (Exception e) {
									// Any exception during the reset makes the task return 0, and
									// the "error" toast is shown.
									e.printStackTrace();
								}
								
								return 0;
							}
							
							@Override
							protected void onPostExecute(Integer result) {
								onRestoreFinished(result);
							}
							
							// Runs on the main thread. Result 1 notifies again and shows the
							// finish toast; any other value shows "error". restoring is cleared in
							// both cases, so the reset row works again.
							protected void onRestoreFinished(Integer result) {  
				                if (android.os.Build.VERSION.SDK_INT >= 21) {
				                	dismissProgressDialog();
				                }
								if(result == 1) {
									UserSettingsMainActivity.notifyPreferenceChanged(PreferenceBackupRestoreActivity.this ,"reset", true);
									Toast.makeText(PreferenceBackupRestoreActivity.this, R.string.setting_management_backup_restore_home_finish, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PreferenceBackupRestoreActivity.this, "error", Toast.LENGTH_SHORT).show();
								}
								restoring = false;
							}
							
						}).execute();
					}// if not restoring
				}
			});




		}
	}


	/**
	 * Called by the delete and restore fragments once their action finishes, to rebuild the backup
	 * list.
	 */
	@Override
	public void onUpdate() {
		reloadBackupData();
	}


	/**
	 * A confirmation dialog for deleting one backup file. The path is kept in the fragment
	 * arguments rather than in a field.
	 */
	public static class BackupDeleteFragment extends DialogFragment {

		private UpdateListener2 listener;

		public static BackupDeleteFragment newInstance(String filepath) {
			final BackupDeleteFragment fragment = new BackupDeleteFragment();
			Bundle args = new Bundle();
			args.putString("filepath", filepath);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = new Dialog(getActivity());
			ViewGroup content = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			dialog.setContentView(content);

			((TextView)content.findViewById(R.id.title)).setText(R.string.setting_management_backup_delete_dialog_title);
			FrameLayout customContent = (FrameLayout) content.findViewById(R.id.content);
			TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, customContent, false);
			customContent.addView(text);
			text.setText(R.string.setting_management_backup_delete_dialog_description);

			FrameLayout cancel = (FrameLayout) content.findViewById(R.id.btn_preference_cancel);
			FrameLayout confirm = (FrameLayout) content.findViewById(R.id.btn_preference_ok);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LauncherBackupManager lbm;
					lbm = new LauncherBackupManager(v.getContext());
					// The file is deleted and the list rebuilt before the dialog is dismissed.
					lbm.deleteFile(getArguments().getString("filepath"));
					notifyUpdate();
					dismiss();
				}
			});

			return dialog;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The hosting activity must implement UpdateListener2; otherwise this cast throws
			// ClassCastException.
			listener = (UpdateListener2) activity;
		}

		private void notifyUpdate() {
			listener.onUpdate();
		}

	}

	/**
	 * Shows the chosen backup's description and date, and on confirm starts the import.
	 * restoreInProgress stays true after confirm until the result broadcast arrives or
	 * setRestoreFromBackupFileCompleted is called.
	 */
	public static class BackupRestoreFragment extends DialogFragment {

		private UpdateListener2 listener;

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Requires the "filepath" argument that the restore row sets before showing this
			// dialog.
			final String filePath = getArguments().getString("filepath");
			String description = new LauncherBackupManager(getActivity()).getDescription(filePath);
			File file = new File(filePath);
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US); 
			String date = sdformat.format(new Date(file.lastModified()));

			final Dialog dialog = new Dialog(getActivity());
			ViewGroup content = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			dialog.setContentView(content);

			((TextView)content.findViewById(R.id.title)).setText(R.string.setting_management_backup_restore_dialog_title);
			FrameLayout customContent = (FrameLayout) content.findViewById(R.id.content);
			LinearLayout v = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_restore_text, customContent, false);
			customContent.addView(v);
			((TextView)v.findViewById(R.id.dialog_content)).setText(description);
			((TextView)v.findViewById(R.id.dialog_date)).setText(date);

			FrameLayout cancel = (FrameLayout) content.findViewById(R.id.btn_preference_cancel);
			FrameLayout confirm = (FrameLayout) content.findViewById(R.id.btn_preference_ok);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the flag set by the restore row, so the restore buttons respond
					// again.
					restoreInProgress = false;
					dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog is later dismissed by the result receiver or by the
					// activity's onPause.
					showProgressDialog(getActivity(), getString(R.string.googledrive_backup_restoring));
					LauncherBackupManager lbm;
					lbm = new LauncherBackupManager(getActivity());
					lbm.doXmlToDBImport(filePath);
					notifyUpdate();
			    	Settings2.setTitleAliasUpdatedTime(getActivity(), 0L);
					dismiss();
				}
			});

			return dialog;

		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			listener = (UpdateListener2) activity;
		}

		private void notifyUpdate() {
			listener.onUpdate();
		}
		
		/**
		 * A back press or outside tap also clears the flag, the same as the cancel button.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			restoreInProgress = false;
			super.onCancel(dialog);
		}

	}

	private class BackupResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1. Only the import success and failure codes clear the flag
			// and hide the progress; any other code is ignored.
			int resultCode = intent.getIntExtra("result", -1);
			
			if(resultCode == LauncherBackupManager.DB_IMPORT_SUCCESS
					|| resultCode == LauncherBackupManager.DB_IMPORT_FAILED) {
				restoreInProgress = false;
				showProgress(false);
				dismissProgressDialog();
				
			}
		}
	}

	
    /**
     * When shown, the overlay is raised above the list and made clickable, so it takes the touches
     * meant for the rows beneath it.
     */
    private void showProgress(final boolean show) {
        if (show) {
        	progressView.setVisibility(View.VISIBLE);
        	progressView.bringToFront();
        	progressView.setClickable(true);
        } else {
        	progressView.setVisibility(View.GONE);
        }
    }

	private static void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		// Not cancelable, so only the code paths that call dismissProgressDialog can close it.
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.show();
		progressDialog = dialog;
	}

	private static void dismissProgressDialog() {
		if (progressDialog != null) {
			// Dismissing can throw if the dialog's window is already gone; the error is only
			// logged, and the field is cleared either way.
			try {
				progressDialog.dismiss();  
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}

	private boolean isRestoring() {
		return restoring;
	}
	
    private void registerBackupReceiver() {
        if (resultReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cysanix.launcher.intent.action.BACKUPMANAGER");
            resultReceiver = new BackupResultReceiver();
            // Registered on the application context, so it must be unregistered on that same
            // context, as unregisterBackupReceiver does.
            getApplicationContext().registerReceiver(resultReceiver, filter);
        }
    }

    private void unregisterBackupReceiver() {
        if (resultReceiver != null) {
            getApplicationContext().unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

	/**
	 * Lets other code clear the restore flag without an activity instance, since the flag is
	 * static.
	 */
	public static void setRestoreFromBackupFileCompleted() {
		restoreInProgress = false;
	}
}
