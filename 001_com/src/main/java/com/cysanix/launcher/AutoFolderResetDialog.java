package com.cysanix.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;

/**
 * Shows progress while the drawer's auto folders are removed from the database, then asks the
 * launcher to load its model again so the folders are built anew.
 */
public class AutoFolderResetDialog extends ProgressDialog {

	private final Activity activity;

	public AutoFolderResetDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setCancelable(false);
		setIndeterminate(true);
		setMessage(activity.getString(R.string.setting_screen_autofolder_init_title));
	}

	@Override
	public void show() {
		super.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LauncherDatabaseManager.getInstance().initAutoFolder(activity.getApplicationContext());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Intent intent = new Intent("com.cysanix.launcher.intent.action.LAUNCHER_RESET");
				intent.putExtra("onlyModel", true);
				activity.sendBroadcast(intent);
				if (isShowing()) {
					dismiss();
				}
			}
		}.execute();
	}
}
