/*
 * Provides device and locale facts, each computed on first request and then kept in a static field
 * for the life of the process. A value counts as missing whenever CommonUtil2.isNullString says
 * so, so a null, empty or "null" result is recomputed on every call. The context-based getters
 * read AirLogAgent.getContext(), so AirLogAgent.init must run before them.
 */
package com.lanritro.hs.airlog.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanritro.hs.airlog.agent.AirLogAgent;

import java.util.TimeZone;

public class DeviceInfo {

    private static String deviceId;
    private static String locale;
    private static String timeZone;
    private static String wireAgency;
    private static String deviceModel;
    private static String deviceBrand;
    private static String osVersion;
    private static String launcherInstallDate;
    private static String country;

    /**
     * Before init the context is null, the helper returns "" and nothing useful is cached, so a
     * later call tries again.
     */
    public static String getDeviceId() {
        if (CommonUtil2.isNullString(deviceId)) {
            deviceId = CommonUtil2.getDevicesUuid(AirLogAgent.getContext());
        }
        return deviceId;
    }

    /**
     * Cached once, so a later change of the system language is not reflected while the process
     * lives.
     */
    public static String getLocale() {
        if (CommonUtil2.isNullString(locale)) {
            locale = AirLogAgent.getContext().getResources().getConfiguration().locale.getLanguage();
        }

        return locale;
    }

    public static String getTimeZone() {
        if (CommonUtil2.isNullString(timeZone)) {
            timeZone = TimeZone.getDefault().getID();
        }

        return timeZone;
    }

    /**
     * Without a network operator the name can be empty, and then it is looked up again on the next
     * call.
     */
    public static String getWireAgency() {
        if (CommonUtil2.isNullString(wireAgency)) {
            TelephonyManager tel = (TelephonyManager) AirLogAgent.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            wireAgency = tel.getNetworkOperatorName();
        }

        return wireAgency;
    }

    public static String getDeviceModel() {
        if (CommonUtil2.isNullString(deviceModel)) {
            deviceModel = Build.MODEL;
        }
        return deviceModel;
    }

    public static String getDeviceBrand() {
        if (CommonUtil2.isNullString(deviceBrand)) {
            deviceBrand = Build.MANUFACTURER;
        }
        return deviceBrand;
    }

    public static String getOsVersion() {

        if (CommonUtil2.isNullString(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }

        return osVersion;
    }

    /**
     * Gives the first-install time of the launcher package named below, in epoch milliseconds as
     * text; if that package is absent, null is returned, and the lookup and the error log repeat
     * on each call.
     */
    public static String getLauncherInstallDate() {

        if (CommonUtil2.isNullString(launcherInstallDate)) {
            try {
                launcherInstallDate = String.valueOf(AirLogAgent.getContext().getPackageManager().getPackageInfo("com.cysanix.launcher", 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException ne) {
                AirLogger.error("launcher not installed");
                ne.printStackTrace();
            }
        }

        return launcherInstallDate;
    }

    /**
     * The country name is given in the device's default language, unlike the language code from
     * getLocale.
     */
    public static String getCountry() {

        if (CommonUtil2.isNullString(country)) {
            country = AirLogAgent.getContext().getResources().getConfiguration().locale.getDisplayCountry();
        }

        return country;
    }
}
