package com.cysanix.launcher.hidden.model;

import android.graphics.drawable.Drawable;

/**
 * An icon of the floating menu.
 */
public class IconItem {

	private Drawable drawable;

	public IconItem(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
