package com.cysanix.cardviewer.constant;

import android.content.Context;

import com.cysanix.cardviewer.network.ApiClient;

import java.util.Locale;

/**
 * The help and policy pages of the card server, under the server address ApiClient uses.
 */
public enum HelpUrl {
	HOME_HELP("/help/home"),
	TERMS_OF_USE("/policy/terms"),
	POLICY_OF_PERSONAL_INFO("/policy/privacy"),
	POLICY_OF_PERSONAL_INFO_OPTION("/policy/privacy_option"),
	USE_AGREEMENT("/policy/location"),
	OPEN_SOURCE_LICENSE("/policy/opensource");

	private final String path;

	HelpUrl(String path) {
		this.path = path;
	}

	public String getUrl() {
		return ApiClient.getServerUrl() + path;
	}

	/** The page in the language of the device. */
	public String getUrl(Context context) {
		return getUrl() + "?lang=" + Locale.getDefault().getLanguage();
	}
}
