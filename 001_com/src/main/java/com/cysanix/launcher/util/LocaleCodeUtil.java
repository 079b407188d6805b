/*
 * Works out a two-letter country code for the device and maps such a code either to an English
 * country name or to a string-array resource ID. getCountryCode tries the SIM, then the network,
 * then the default Locale, and upper-cases the result. codeToDoodleLoc and getLocaleID each accept
 * any case and surrounding spaces. The two lookup tables are independent, so one input can match
 * in one method and fall back in the other: NG gets its own array from getLocaleID but Global from
 * codeToDoodleLoc.
 */
package com.cysanix.launcher.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.launcher.R;

import java.util.Locale;

public class LocaleCodeUtil {

	/**
	 * Returns an upper-cased ISO country code from the SIM, else from the registered network, else
	 * from the default Locale. An empty string counts as missing, just like null.
	 */
	public static String getCountryCode(Context context) {
		String country = null;
		try {
			// Any exception in this block, such as a null service when telephony is unavailable,
			// goes to the catch block and its Locale fallback.
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	
			country = manager.getSimCountryIso();
			if(country == null || "".equals(country)) {
				// The network country is tried only when the SIM gave nothing, which is the case
				// on devices without a SIM.
				country = manager.getNetworkCountryIso();
			}
			if(country == null || "".equals(country)) {
				// This is the last resort; Locale.getCountry returns an empty string rather than
				// null when the locale has no country.
				country = Locale.getDefault().getCountry();
			}
		} catch(Exception ex) {
			// CfwLog gets the exception text, and the fallback below lets the method still return
			// a value instead of throwing.
			CfwLog.e(ex == null ? "LocaleCodeUtil getCountryCode Exception" : ex.toString());
			country = Locale.getDefault().getCountry(); 
		}

		if(country != null) {
			// Upper-casing matches the upper-case tables below; for example, us from the SIM
			// becomes US.
			country = country.toUpperCase();
		}
		
		return country;
	}
    
	/**
	 * Reads the country part of the current resource configuration locale, not its language. For
	 * en_US this returns US; for a language-only locale it returns an empty string.
	 */
	public static String getLocaleCode (Context context) throws Exception {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getCountry();
	}
	
	/**
	 * Maps a country code to an English country name; null, empty and unknown codes all give
	 * Global.
	 */
	public static String codeToDoodleLoc(String cntCode) {
		String locString = "";
	    
		// Null and the empty string are rejected before any call to trim, so trim is never called
		// on null.
		if(cntCode != null && !"".equals(cntCode)){
			// Trimming and upper-casing here let inputs such as " kr " or "Kr" match KR and give
			// South Korea; the trim in each branch below repeats that work.
			String strCntCode = cntCode.trim().toUpperCase();
			
			// Branches are tested in order and stop at the first match. Each code appears only
			// once, so the order does not change the result, and a new country needs its own
			// branch before the final else.
			if (strCntCode.trim().equals("KR")) {
				locString = "South Korea";
			} else if (strCntCode.trim().equals("US")) {
				locString = "United States";
			} else if (strCntCode.trim().equals("DZ")) {
				locString = "Algeria";
			} else if (strCntCode.trim().equals("AR")) {
				locString = "Argentina";
			} else if (strCntCode.trim().equals("AU")) {
				locString = "Australia";
			} else if (strCntCode.trim().equals("AT")) {
				locString = "Austria";
			} else if (strCntCode.trim().equals("BH")) {
				locString = "Bahrain";
			} else if (strCntCode.trim().equals("BD")) {
				locString = "Bangladesh";
			} else if (strCntCode.trim().equals("BY")) {
				locString = "Belarus";
			} else if (strCntCode.trim().equals("BE")) {
				locString = "Belgium";
			} else if (strCntCode.trim().equals("BZ")) {
				locString = "Belize";
			} else if (strCntCode.trim().equals("BO")) {
				locString = "Bolivia";
			} else if (strCntCode.trim().equals("BA")) {
				locString = "Bosnia And Herzegovia";
			} else if (strCntCode.trim().equals("BR")) {
				locString = "Brazil";
			} else if (strCntCode.trim().equals("BN")) {
				locString = "Brunei";
			} else if (strCntCode.trim().equals("BG")) {
				locString = "Bulgaria";
			} else if (strCntCode.trim().equals("CA")) {
				locString = "Canada";
			} else if (strCntCode.trim().equals("CL")) {
				locString = "Chile";
			} else if (strCntCode.trim().equals("CN")) {
				locString = "China";
			} else if (strCntCode.trim().equals("CO")) {
				locString = "Colombia";
			} else if (strCntCode.trim().equals("CR")) {
				locString = "Costa Rica";
			} else if (strCntCode.trim().equals("HR")) {
				locString = "Croatia";
			} else if (strCntCode.trim().equals("CZ")) {
				locString = "Czech Republic";
			} else if (strCntCode.trim().equals("DK")) {
				locString = "Denmark";
			} else if (strCntCode.trim().equals("DO")) {
				locString = "Dominican Republic";
			} else if (strCntCode.trim().equals("EC")) {
				locString = "Ecuador";
			} else if (strCntCode.trim().equals("EG")) {
				locString = "Egypt";
			} else if (strCntCode.trim().equals("SV")) {
				locString = "El Salvador";
			} else if (strCntCode.trim().equals("EE")) {
				locString = "Estonia";
			} else if (strCntCode.trim().equals("ET")) {
				locString = "Ethiopia";
			} else if (strCntCode.trim().equals("FI")) {
				locString = "Finland";
			} else if (strCntCode.trim().equals("FR")) {
				locString = "France";
			} else if (strCntCode.trim().equals("DE")) {
				locString = "Germany";
			} else if (strCntCode.trim().equals("GR")) {
				locString = "Greece";
			} else if (strCntCode.trim().equals("GT")) {
				locString = "Guatemala";
			} else if (strCntCode.trim().equals("HN")) {
				locString = "Honduras";
			} else if (strCntCode.trim().equals("HK")) {
				locString = "Hong Kong";
			} else if (strCntCode.trim().equals("HU")) {
				locString = "Hungary";
			} else if (strCntCode.trim().equals("IS")) {
				locString = "Iceland";
			} else if (strCntCode.trim().equals("IN")) {
				locString = "India";
			} else if (strCntCode.trim().equals("ID")) {
				locString = "Indonesia";
			} else if (strCntCode.trim().equals("IQ")) {
				locString = "Iraq";
			} else if (strCntCode.trim().equals("IE")) {
				locString = "Ireland";
			} else if (strCntCode.trim().equals("IL")) {
				locString = "Israel";
			} else if (strCntCode.trim().equals("IT")) {
				locString = "Italy";
			} else if (strCntCode.trim().equals("JP")) {
				locString = "Japan";
			} else if (strCntCode.trim().equals("JO")) {
				locString = "Jordan";
			} else if (strCntCode.trim().equals("KE")) {
				locString = "Kenya";
			} else if (strCntCode.trim().equals("KW")) {
				locString = "Kuwait";
			} else if (strCntCode.trim().equals("LV")) {
				locString = "Latvia";
			} else if (strCntCode.trim().equals("LB")) {
				locString = "Lebanon";
			} else if (strCntCode.trim().equals("LY")) {
				locString = "Libya";
			} else if (strCntCode.trim().equals("LI")) {
				locString = "Liechtenstein";
			} else if (strCntCode.trim().equals("LT")) {
				locString = "Lithuania";
			} else if (strCntCode.trim().equals("LU")) {
				locString = "Luxembourg";
			} else if (strCntCode.trim().equals("MY")) {
				locString = "Malaysia";
			} else if (strCntCode.trim().equals("MX")) {
				locString = "Mexico";
			} else if (strCntCode.trim().equals("MC")) {
				locString = "Monaco";
			} else if (strCntCode.trim().equals("MA")) {
				locString = "Morocco";
			} else if (strCntCode.trim().equals("NL")) {
				locString = "Netherlands";
			} else if (strCntCode.trim().equals("NZ")) {
				locString = "New Zealand";
			} else if (strCntCode.trim().equals("NI")) {
				locString = "Nicaragua";
			} else if (strCntCode.trim().equals("NO")) {
				locString = "Norway";
			} else if (strCntCode.trim().equals("OM")) {
				locString = "Oman";
			} else if (strCntCode.trim().equals("PK")) {
				locString = "Pakistan";
			} else if (strCntCode.trim().equals("PA")) {
				locString = "Panama";
			} else if (strCntCode.trim().equals("PY")) {
				locString = "Paraguay";
			} else if (strCntCode.trim().equals("PE")) {
				locString = "Peru";
			} else if (strCntCode.trim().equals("PH")) {
				locString = "Philippines";
			} else if (strCntCode.trim().equals("PL")) {
				locString = "Poland";
			} else if (strCntCode.trim().equals("PT")) {
				locString = "Portugal";
			} else if (strCntCode.trim().equals("PR")) {
				locString = "Puerto Rico";
			} else if (strCntCode.trim().equals("QA")) {
				locString = "Qatar";
			} else if (strCntCode.trim().equals("RO")) {
				locString = "Romania";
			} else if (strCntCode.trim().equals("RU")) {
				locString = "Russia";
			} else if (strCntCode.trim().equals("SA")) {
				locString = "Saudi Arabia";
			} else if (strCntCode.trim().equals("RS")) {
				locString = "Serbia";
			} else if (strCntCode.trim().equals("SG")) {
				locString = "Singapore";
			} else if (strCntCode.trim().equals("SK")) {
				locString = "Slovakia";
			} else if (strCntCode.trim().equals("SI")) {
				locString = "Slovenia";
			} else if (strCntCode.trim().equals("ZA")) {
				locString = "South Africa";
			} else if (strCntCode.trim().equals("ES")) {
				locString = "Spain";
			} else if (strCntCode.trim().equals("LK")) {
				locString = "Sri Lanka";
			} else if (strCntCode.trim().equals("SE")) {
				locString = "Sweden";
			} else if (strCntCode.trim().equals("CH")) {
				locString = "Switzerland";
			} else if (strCntCode.trim().equals("TW")) {
				locString = "Taiwan";
			} else if (strCntCode.trim().equals("TH")) {
				locString = "Thailand";
			} else if (strCntCode.trim().equals("TT")) {
				locString = "Trinidad And Tobago";
			} else if (strCntCode.trim().equals("TN")) {
				locString = "Tunisia";
			} else if (strCntCode.trim().equals("TR")) {
				locString = "Turkey";
			} else if (strCntCode.trim().equals("UA")) {
				locString = "Ukraine";
			} else if (strCntCode.trim().equals("AE")) {
				locString = "United Arab Emirates";
			} else if (strCntCode.trim().equals("GB") || strCntCode.trim().equals("UK")) {
				locString = "United Kingdom";
			} else if (strCntCode.trim().equals("UY")) {
				locString = "Uruguay";
			} else if (strCntCode.trim().equals("VE")) {
				locString = "Venezuela";
			} else if (strCntCode.trim().equals("VN")) {
				locString = "Vietnam";
			} else {
				locString = "Global";
			}
		} else{
			locString = "Global";
		}
		
		// The result is never null; it is always a country name or Global.
		return locString;
	}
	
	/**
	 * Returns an R.array resource ID for the country code. Unknown, null and empty codes all get
	 * the US array, so the initial 0 is always replaced.
	 */
	public static int getLocaleID(String cntCode) {
	    int locID = 0;
	   
	    if (cntCode != null && !"".equals(cntCode)) {
	    	// The code is upper-cased before trimming, but every comparison trims again, so " jp "
	    	// still matches JP.
	    	String strCntCode = cntCode.toUpperCase();
		    // This list is shorter than codeToDoodleLoc's; for example, DZ gives Algeria there but
		    // the US array here.
		    if (strCntCode.trim().equals("US")) {
				locID = R.array.allkillsearch_locale_us;
			} else if (strCntCode.trim().equals("KR")) {
				locID = R.array.allkillsearch_locale_kr;
			} else if (strCntCode.trim().equals("IN")) {
				locID = R.array.allkillsearch_locale_in;
			} else if (strCntCode.trim().equals("JP")) {
				locID = R.array.allkillsearch_locale_jp;
			} else if (strCntCode.trim().equals("SG")) { 
				locID = R.array.allkillsearch_locale_sg;
			} else if (strCntCode.trim().equals("IL")) { 
				locID = R.array.allkillsearch_locale_il;
			} else if (strCntCode.trim().equals("AU")) { 
				locID = R.array.allkillsearch_locale_au;
			} else if (strCntCode.trim().equals("GB") || strCntCode.trim().equals("UK")) { 
				locID = R.array.allkillsearch_locale_gb;
			} else if (strCntCode.trim().equals("HK")) {
				locID = R.array.allkillsearch_locale_hk;
			} else if (strCntCode.trim().equals("CN")) {
				locID = R.array.allkillsearch_locale_cn;
			} else if (strCntCode.trim().equals("TW")) {
				locID = R.array.allkillsearch_locale_tw;
			} else if (strCntCode.trim().equals("CA")) { 
				locID = R.array.allkillsearch_locale_ca;
			} else if (strCntCode.trim().equals("RU")) {
				locID = R.array.allkillsearch_locale_ru;
			} else if (strCntCode.trim().equals("DE")) {
				locID = R.array.allkillsearch_locale_de;
			} else if (strCntCode.trim().equals("FR")) {
				locID = R.array.allkillsearch_locale_fr;
			} else if (strCntCode.trim().equals("NL")) {
				locID = R.array.allkillsearch_locale_nl;
			} else if (strCntCode.trim().equals("NO")) {
				locID = R.array.allkillsearch_locale_no;
			} else if (strCntCode.trim().equals("BR")) {
				locID = R.array.allkillsearch_locale_br;
			} else if (strCntCode.trim().equals("ID")) {
				locID = R.array.allkillsearch_locale_id;
			} else if (strCntCode.trim().equals("MX")) {
				locID = R.array.allkillsearch_locale_mx;
			} else if (strCntCode.trim().equals("TR")) {
				locID = R.array.allkillsearch_locale_tr;
			} else if (strCntCode.trim().equals("PH")) {
				locID = R.array.allkillsearch_locale_ph;
			} else if (strCntCode.trim().equals("ES")) {
				locID = R.array.allkillsearch_locale_es;
			} else if (strCntCode.trim().equals("IT")) {
				locID = R.array.allkillsearch_locale_it;
			} else if (strCntCode.trim().equals("VN")) {
				locID = R.array.allkillsearch_locale_vn;
			} else if (strCntCode.trim().equals("EG")) { 
				locID = R.array.allkillsearch_locale_eg;
			} else if (strCntCode.trim().equals("AR")) { 
				locID = R.array.allkillsearch_locale_ar;
			} else if (strCntCode.trim().equals("PL")) {
				locID = R.array.allkillsearch_locale_pl;
			} else if (strCntCode.trim().equals("CO")) { 
				locID = R.array.allkillsearch_locale_co;
			} else if (strCntCode.trim().equals("TH")) {
				locID = R.array.allkillsearch_locale_th;
			} else if (strCntCode.trim().equals("MY")) {
				locID = R.array.allkillsearch_locale_my;
			} else if (strCntCode.trim().equals("UA")) {
				locID = R.array.allkillsearch_locale_ua;
			} else if (strCntCode.trim().equals("SA")) {
				locID = R.array.allkillsearch_locale_sa;
			} else if (strCntCode.trim().equals("KE")) {
				locID = R.array.allkillsearch_locale_ke;
			} else if (strCntCode.trim().equals("CL")) { 
				locID = R.array.allkillsearch_locale_cl;
			} else if (strCntCode.trim().equals("RO")) { 
				locID = R.array.allkillsearch_locale_ro;
			} else if (strCntCode.trim().equals("ZA")) { 
				locID = R.array.allkillsearch_locale_za;
			} else if (strCntCode.trim().equals("BE")) { 
				locID = R.array.allkillsearch_locale_be;
			} else if (strCntCode.trim().equals("SE")) {
				locID = R.array.allkillsearch_locale_se;
			} else if (strCntCode.trim().equals("CZ")) {
				locID = R.array.allkillsearch_locale_cz;
			} else if (strCntCode.trim().equals("AT")) { 
				locID = R.array.allkillsearch_locale_at;
			} else if (strCntCode.trim().equals("HU")) {
				locID = R.array.allkillsearch_locale_hu;
			} else if (strCntCode.trim().equals("CH")) { 
				locID = R.array.allkillsearch_locale_ch;
			} else if (strCntCode.trim().equals("PT")) { 
				locID = R.array.allkillsearch_locale_pt;
			} else if (strCntCode.trim().equals("GR")) {
				locID = R.array.allkillsearch_locale_gr;
			} else if (strCntCode.trim().equals("DK")) {
				locID = R.array.allkillsearch_locale_dk;
			} else if (strCntCode.trim().equals("FI")) {
				locID = R.array.allkillsearch_locale_fi;
			} else if (strCntCode.trim().equals("NG")) { 
				locID = R.array.allkillsearch_locale_ng;
			} else {
				locID = R.array.allkillsearch_locale_us;
			}
		}else{
			locID = R.array.allkillsearch_locale_us;
		}
		return locID;
	}
}
