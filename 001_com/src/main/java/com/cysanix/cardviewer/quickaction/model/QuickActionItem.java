/*
 * Holds one menu entry's action id, title and optional icon, which QuickActionMenu reads when it
 * builds and clicks a row. The selected and enabled flags are only stored here.
 */
package com.cysanix.cardviewer.quickaction.model;

/**
 * One entry of a quick-action menu: its id, title and icon.
 */
public class QuickActionItem {
	private int actionId;
	private String title;
	private android.graphics.drawable.Drawable icon;
	private boolean selected;
	private boolean enabled;

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public android.graphics.drawable.Drawable getIcon() {
		return icon;
	}

	public void setIcon(android.graphics.drawable.Drawable icon) {
		this.icon = icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public QuickActionItem(int actionId, String title, android.graphics.drawable.Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
		// Entries start enabled, while selected keeps the field default of false.
		this.enabled = true;
	}

	public QuickActionItem(int actionId, String title) {
		// With no icon, QuickActionMenu leaves the row's title without a drawable.
		this(actionId, title, null);
	}

}
