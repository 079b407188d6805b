package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent to the auth server: made once and kept in the app's preferences.
 */
public class DeviceUtil {
	public static String GetDevicesUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("voice_device", Context.MODE_PRIVATE);
		String uuid = prefs.getString("device_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).apply();
		}
		return uuid;
	}
}
