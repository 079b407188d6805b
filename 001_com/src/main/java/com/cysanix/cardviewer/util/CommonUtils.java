package com.cysanix.cardviewer.util;

/**
 * Helpers of the card viewer (also asked for as com.cysanix.cardviewer.f.CommonUtils).
 */
public class CommonUtils {
	/** null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
