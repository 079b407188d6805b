package com.cysanix.launcher.cardui.service;

import android.graphics.Bitmap;

/**
 * An installed card as the card viewer lists it: its context id, title, package, icon and whether
 * it is one of the built-in cards.
 */
public class CardInfo {
	private String cardId;
	private String title;
	private String packageName;
	private Bitmap icon;
	private boolean internal;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}
}
