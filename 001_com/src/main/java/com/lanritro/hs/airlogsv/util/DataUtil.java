/*
 * Reads each device value on the first request and keeps it in a static field. A field that
 * CommonUtil.isNullString treats as empty is read again on the next call. The getters that need a
 * Context take it from AirLog.getContext(), so AirLog.init must run before they are called. The
 * other values come from Build, the default TimeZone or the configuration's locale.
 */
package com.lanritro.hs.airlogsv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanritro.hs.airlogsv.constants.AirLogConstants;
import com.lanritro.hs.airlogsv.sdk.AirLog;

import java.util.TimeZone;

/**
 * Device values sent in the voice agent's event headers, read once through AirLog.getContext()
 * and kept.
 */
public class DataUtil {

	private static String deviceId;
	private static String locale;
	private static String timeZone;
	private static String wireAgency;
	private static String deviceModel;
	private static String deviceBrand;
	private static String osVersion;
	private static String launcherInstallDate;
	private static String country;

	public static String getDeviceId() {
		if (CommonUtil.isNullString(deviceId)) {
			deviceId = CommonUtil.getDevicesUuid(AirLog.getContext());
		}
		return deviceId;
	}

	public static String getLocale() {
		if (CommonUtil.isNullString(locale)) {
			// Only the language code of the current configuration's locale is kept here, not its
			// country.
			locale = AirLog.getContext().getResources().getConfiguration().locale.getLanguage();
		}
		return locale;
	}

	public static String getTimeZone() {
		if (CommonUtil.isNullString(timeZone)) {
			timeZone = TimeZone.getDefault().getID();
		}
		return timeZone;
	}

	public static String getWireAgency() {
		if (CommonUtil.isNullString(wireAgency)) {
			TelephonyManager tel = (TelephonyManager) AirLog.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			wireAgency = tel.getNetworkOperatorName();
		}
		return wireAgency;
	}

	public static String getDeviceModel() {
		if (CommonUtil.isNullString(deviceModel)) {
			deviceModel = Build.MODEL;
		}
		return deviceModel;
	}

	public static String getDeviceBrand() {
		if (CommonUtil.isNullString(deviceBrand)) {
			deviceBrand = Build.MANUFACTURER;
		}
		return deviceBrand;
	}

	public static String getOsVersion() {
		if (CommonUtil.isNullString(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	public static String getLauncherInstallDate() {
		if (CommonUtil.isNullString(launcherInstallDate)) {
			try {
				// The install time is stored as milliseconds written in decimal. When the package
				// is not installed, the error is logged and the field stays null, so null is
				// returned and the lookup runs again on the next call.
				launcherInstallDate = String.valueOf(AirLog.getContext().getPackageManager()
						.getPackageInfo(AirLogConstants.LAUNCHERPLANET_PACKAGENAME, 0).firstInstallTime);
			} catch (PackageManager.NameNotFoundException ne) {
				Logger.error(AirLogConstants.CommonMsg.PACKAGENAME_NOT_FOUND);
			}
		}
		return launcherInstallDate;
	}

	public static String getCountry() {
		if (CommonUtil.isNullString(country)) {
			// getDisplayCountry gives the country's name in the default locale's language, unlike
			// getLocale, which keeps a code.
			country = AirLog.getContext().getResources().getConfiguration().locale.getDisplayCountry();
		}
		return country;
	}
}
