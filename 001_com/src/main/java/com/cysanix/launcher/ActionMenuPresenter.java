package com.cysanix.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Shows a MenuBuilder's visible items in a SnowActionMenuView: the menu view is inflated from the
 * menu layout and one SnowActionMenuItemView from the item layout for each item.
 */
public class ActionMenuPresenter {

	private final Context context;
	private final MenuBuilder menu;
	private final int menuLayout;
	private final int menuItemLayout;
	private SnowActionMenuView menuView;

	public ActionMenuPresenter(Context context, MenuBuilder menu, int menuLayout, int menuItemLayout) {
		this.context = context;
		this.menu = menu;
		this.menuLayout = menuLayout;
		this.menuItemLayout = menuItemLayout;
	}

	public SnowActionMenuView getMenuView(ViewGroup root) {
		if (menuView == null) {
			menuView = (SnowActionMenuView) LayoutInflater.from(context).inflate(menuLayout, root, false);
			menuView.setMenu(menu);
			menuView.setPresenter(this);
			updateMenuView();
		}
		return menuView;
	}

	/** Builds the item views again from the menu's visible items. */
	public void updateMenuView() {
		if (menuView == null) {
			return;
		}
		menuView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (MenuItemImpl item : menu.getVisibleItems()) {
			SnowActionMenuItemView itemView = (SnowActionMenuItemView) inflater.inflate(menuItemLayout,
					menuView, false);
			itemView.initialize(item, 0);
			itemView.setItemInvoker(menuView);
			menuView.addView(itemView);
		}
	}
}
