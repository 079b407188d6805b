package com.cysanix.card.huffpostcard.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.card.R;

import java.util.Locale;

/**
 * The country of the phone and the news edition (locale array) for a country code.
 */
public class LocaleUtil {
	/** The SIM's country, else the locale's, upper case (e.g. "KR"). */
	public static String getCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getSimCountryIso();
		if (code == null || code.length() == 0) code = Locale.getDefault().getCountry();
		return code.toUpperCase(Locale.US);
	}

	/** The edition array of a country code; IllegalArgumentException when there is none. */
	public static int getLocaleArrayId(String code) {
		switch (code.toUpperCase(Locale.US)) {
			case "KR": return R.array.locale_kr;
			case "AR": return R.array.locale_ar;
			case "AU": return R.array.locale_au;
			case "BR": return R.array.locale_br;
			case "CA": return R.array.locale_ca;
			case "DE": return R.array.locale_de;
			case "ES": return R.array.locale_es;
			case "FR": return R.array.locale_fr;
			case "GR": return R.array.locale_gr;
			case "IN": return R.array.locale_in;
			case "IT": return R.array.locale_it;
			case "JP": return R.array.locale_jp;
			case "MG": return R.array.locale_mg;
			case "UK": case "GB": return R.array.locale_uk;
			case "US": return R.array.locale_us;
			default: throw new IllegalArgumentException("no edition for " + code);
		}
	}
}
