/*
 * Pairs a fixed icon resource with a colour id and a selected flag; only the id and the flag can
 * change after construction.
 */
package com.cysanix.cardviewer.data;

/**
 * One colour of the home colour picker.
 */
public class ColorItem {
	private int iconRes;
	private int colorId;
	/**
	 * Starts false, and nothing here clears the other colours when one is selected.
	 */
	private boolean selected;

	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ColorItem(int iconRes, int colorId) {
		this.iconRes = iconRes;
		this.colorId = colorId;
	}

	public int getIconRes() {
		return iconRes;
	}

}
