package com.cysanix.cardviewer.attendancecheck.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The id the event server knows this device by: the Android id.
 */
public class DeviceIdHelper {
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
