package com.cysanix.launcher.tcloud;

import android.content.Context;

import com.cysanix.launcher.tcloud.TCloudRequest.TCloudCallback;

import java.util.HashMap;

/**
 * What the T cloud backup screen asks for. With a session (tcloud.mode 1) the member calls of
 * TCloudTask run: login gives the session, which the file calls then carry. Without one (mode 2)
 * the calls go through the signed-in open-platform account (OneTCloudAPITask).
 */
public class TCloudApi {

	public static void requestSession(Context context, TCloudCallback callback) {
		TCloudUtils.login(context, adapt(callback));
	}

	public static void downloadBackupsWithSession(Context context, String tcdSessionId, String mdn, String tcdAuthkey,
			String memNo, String dir, TCloudCallback callback) {
		TCloudUtils.downloadFile(context, mdn, tcdSessionId, tcdAuthkey, dir, memNo, adapt(callback));
	}

	public static void deleteBackupWithSession(Context context, String tcdSessionId, String mdn, String tcdAuthkey,
			String memNo, String fileName, TCloudCallback callback) {
		TCloudUtils.deleteFile(context, mdn, fileName, tcdSessionId, tcdAuthkey, memNo, adapt(callback));
	}

	public static void downloadBackups(Context context, String dir, TCloudCallback callback) {
		TCloudUtils.oneIdDownloadFile(context, dir, adapt(callback));
	}

	public static void deleteBackup(Context context, String fileName, TCloudCallback callback) {
		TCloudUtils.oneIdDeleteFile(context, fileName, adapt(callback));
	}

	private static TCloudTask.TaskCallback adapt(final TCloudCallback callback) {
		return new TCloudTask.TaskCallback() {
			@Override
			public void onFinished(HashMap<String, String> result, Exception e) {
				if (callback != null) {
					// The screens read the session fields without a null check.
					callback.onResult(result != null ? result : new HashMap<String, String>(), e);
				}
			}
		};
	}
}
