package com.cysanix.launcher;

/**
 * What an action mode shows in the SnowActionBarContextView: its menu, the layouts for the menu and
 * its items and the bar's background (-1 for the defaults), and whether the bar is split.
 */
public class ActionModeState {

	private final MenuBuilder menu;
	private final int menuLayout;
	private final int menuItemLayout;
	private final int backgroundResource;
	private final boolean splitActionBar;

	public ActionModeState(MenuBuilder menu, int menuLayout, int menuItemLayout,
			int backgroundResource, boolean splitActionBar) {
		this.menu = menu;
		this.menuLayout = menuLayout;
		this.menuItemLayout = menuItemLayout;
		this.backgroundResource = backgroundResource;
		this.splitActionBar = splitActionBar;
	}

	public MenuBuilder getMenu() {
		return menu;
	}

	public int getMenuLayout() {
		return menuLayout;
	}

	public int getMenuItemLayout() {
		return menuItemLayout;
	}

	public int getBackgroundResource() {
		return backgroundResource;
	}

	public boolean isSplitActionBar() {
		return splitActionBar;
	}
}
