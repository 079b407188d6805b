package com.cysanix.launcher;

import android.text.Html;

/**
 * Turns the text of a server message (ticker, push, recommendation) into what a TextView shows:
 * HTML markup is applied, and line breaks are kept.
 */
public class PushParser {
	public static CharSequence parsePushString(String text) {
		if (text == null) {
			return "";
		}
		String html = text.replace("\r\n", "\n").replace("\n", "<br>");
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}
}
