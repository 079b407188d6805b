package com.cysanix.launcher.hidden.model;

import android.graphics.drawable.Drawable;

/**
 * An app shown in the battery overlays' icon row: its icon and the count on its badge.
 */
public class BatteryAppInfo {

	private Drawable drawable;
	private int badgeCount;

	public BatteryAppInfo(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getBadgeCount() {
		return badgeCount;
	}
}
