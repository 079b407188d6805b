package com.skt.prod.voice.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

/**
 * Starts the activities that the voice actions hand off to, always as a new task because the
 * callers are services.
 */
public class BroadcastHelper {
	private static final String TAG = BroadcastHelper.class.getSimpleName();

	public static void sendAction(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Starts the intent when some activity takes it; returns false when none does.
	 */
	public static boolean checkRunIntent(Context context, Intent intent) {
		if (intent == null) return false;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger2.e(TAG, e);
			return false;
		}
	}

	public static boolean startAppPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		return checkRunIntent(context, intent);
	}

	public static boolean startCall(Context context, String number) {
		return checkRunIntent(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static boolean startSMS(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		return checkRunIntent(context, intent);
	}

	/**
	 * Opens the default messaging app, or any app of the messaging category.
	 */
	public static boolean startReadSMS(Context context) {
		String pkg = Telephony.Sms.getDefaultSmsPackage(context);
		if (!TextUtils.isEmpty(pkg) && startAppPackageName(context, pkg)) {
			return true;
		}
		return checkRunIntent(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
	}
}
