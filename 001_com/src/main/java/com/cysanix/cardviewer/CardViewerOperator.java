package com.cysanix.cardviewer;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The bridge between the card viewer and its host (members join as their callers join the build).
 */
public class CardViewerOperator {

	/** The mobile operator of the SIM (MCC+MNC), "" without one; saved preview state is kept per code. */
	public static String getOperatorCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getSimOperator();
		return code == null ? "" : code;
	}
}
