package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public enum SettingsAction {
	/** The app's details page in the system settings, where permissions are granted. */
	GO_SETTING {
		@Override
		public void execute(Context context, String packageName) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
			BroadcastHelper.checkRunIntent(context, intent);
		}
	};

	public abstract void execute(Context context, String packageName);
}
