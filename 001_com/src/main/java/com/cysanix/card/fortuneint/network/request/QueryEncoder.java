/*
 * Builds form-encoded request bodies for the fortune server: one from the stored birth profile
 * plus today's date, one from a dream keyword.
 */
package com.cysanix.card.fortuneint.network.request;

import com.cysanix.card.fortuneint.store.FortuneProfileStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Form queries of the fortune server: the birth profile with today's date, or a dream keyword.
 */
public class QueryEncoder {
	public static String encode(String value) {
		try {
			// Null becomes empty, so a null keyword yields "keyword="; spaces become '+' under
			// form encoding.
			return "keyword=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "keyword=";
		}
	}

	public static String encodeDreamQuery(String dreamStory) {
		return encode(dreamStory);
	}

	/** birthday=yyyyMMdd&birthtime=hhmm&lunar=0|1&youndal=0|1&gender=0|1&today=yyyyMMdd */
	public static String encodeDefaultQuery() {
		FortuneProfileStore store = FortuneProfileStore.getInstance();
		// Profile values go in unencoded, as stored; today uses the device clock, formatted with
		// the US locale so the digits stay ASCII.
		return "birthday=" + store.getBirthDay() + "&birthtime=" + store.getBirthTime() + "&lunar=" + store.getLunar()
				+ "&youndal=" + store.getYoundal() + "&gender=" + store.getGender() + "&today="
				+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
