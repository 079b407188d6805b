/*
 * Offers helpers for string checks, the app's version name and a device identifier. The identifier
 * methods hash three strings from telephony and settings into a UUID, and the second one leaves
 * the SIM serial out.
 */
package com.lanritro.hs.airlog.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class CommonUtil2 {

    /**
     * Treats the literal text "null" as empty too, so a value built by concatenating a null
     * reference counts as missing.
     */
    public static boolean isNullString(String strVal) {
        if (strVal == null || strVal.equals("") || strVal.equals("null")) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public static String getAppVersion(Context context) {

        String version = "";

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }


    public static String getDevicesUuid(Context context) {

        if(context != null) {

            // The telephony calls below need the phone-state permission; a SecurityException from
            // them is not caught here and reaches the caller.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {

                // Prefixing "" turns a null result into the text "null", so hashCode below never
                // runs on null.
                final String tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // The Android ID hash fills the upper 64 bits; the device ID hash, shifted left 32
                // bits, is ORed with the serial hash to form the lower 64.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

                return deviceUuid.toString();
            }

        }

        return "";
    }

    public static String getDevicesUuidWithoutSim(Context context) {

        if(context != null) {

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {

                final String tmDevice = "" + tm.getDeviceId();
                // The serial part is fixed, so the result depends only on the device ID and the
                // Android ID.
                final String tmSerial = "" + "";
                final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

                return deviceUuid.toString();
            }

        }

        return "";
    }


}
