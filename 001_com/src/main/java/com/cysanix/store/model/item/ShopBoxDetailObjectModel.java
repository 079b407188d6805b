/*
 * Holds a box's display details: background and extra image URLs, a background-only flag kept as a
 * raw string, and three optional colors parsed from hex strings.
 */
package com.cysanix.store.model.item;

import android.graphics.Color;
import android.text.TextUtils;

public class ShopBoxDetailObjectModel {
	private String bgImgUrl;
	/**
	 * Colors are boxed Integers so that null can mean no color was given.
	 */
	private Integer textColor;
	private String etcImgUrl;
	private String bgOnlyFlag;
	private Integer titleTextColor;
	private Integer titleBgColor;

	public String getBgImgUrl() {
		return bgImgUrl;
	}

	public void setBgImgUrl(String bgImgUrl) {
		this.bgImgUrl = bgImgUrl;
	}

	public Integer getTextColor() {
		return textColor;
	}

	/**
	 * Empty or null input stores null. Otherwise a '#' is prepended and the result parsed, so
	 * "FF0000" becomes opaque red 0xFFFF0000, and text that Color.parseColor rejects throws
	 * IllegalArgumentException.
	 */
	public void setTextColor(String textColorHex) {
		if (TextUtils.isEmpty(textColorHex)) {
			textColor = null;
		} else {
			textColor = Color.parseColor("#" + textColorHex);
		}
	}

	public String getEtcImgUrl() {
		return etcImgUrl;
	}

	public void setEtcImgUrl(String etcImgUrl) {
		this.etcImgUrl = etcImgUrl;
	}

	public String getBgOnlyFlag() {
		return bgOnlyFlag;
	}

	public void setBgOnlyFlag(String bgOnlyFlag) {
		this.bgOnlyFlag = bgOnlyFlag;
	}

	public Integer getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(String titleTextColor) {
		if (TextUtils.isEmpty(titleTextColor)) {
			this.titleTextColor = null;
		} else {
			this.titleTextColor = Color.parseColor("#" + titleTextColor);
		}
	}

	public Integer getTitleBgColor() {
		return titleBgColor;
	}

	public void setTitleBgColor(String titleBgColor) {
		if (TextUtils.isEmpty(titleBgColor)) {
			this.titleBgColor = null;
		} else {
			this.titleBgColor = Color.parseColor("#" + titleBgColor);
		}
	}
}
