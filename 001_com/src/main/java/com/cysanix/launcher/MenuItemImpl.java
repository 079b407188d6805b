package com.cysanix.launcher;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * One item of a MenuBuilder: what its view shows (icon, title and colours, badge, background) and
 * its state, with the actions run on a click and a long click.
 */
public class MenuItemImpl {

	private final CharSequence title;
	private final Drawable icon;
	private ColorStateList titleColors;
	private int titleColor = 0xffffffff;
	private Drawable background;
	private Drawable badge;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean checkable;
	private boolean checked;
	private boolean showTitle = true;
	private Runnable action;
	private Runnable longClickAction;

	public MenuItemImpl(CharSequence title, Drawable icon) {
		this.title = title;
		this.icon = icon;
	}

	public CharSequence getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public ColorStateList getTitleColors() {
		return titleColors;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public Drawable getBadge() {
		return badge;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean shouldShowTitle() {
		return showTitle;
	}

	public void setAction(Runnable action, Runnable longClickAction) {
		this.action = action;
		this.longClickAction = longClickAction;
	}

	/** Runs the click action; a checkable item flips its check first. */
	boolean invoke() {
		if (!enabled) {
			return false;
		}
		if (checkable) {
			checked = !checked;
		}
		if (action != null) {
			action.run();
			return true;
		}
		return false;
	}

	boolean invokeLongClick() {
		if (!enabled || longClickAction == null) {
			return false;
		}
		longClickAction.run();
		return true;
	}
}
