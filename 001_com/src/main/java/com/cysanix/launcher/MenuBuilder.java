package com.cysanix.launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an action-bar menu, the presenters that show them and the callbacks told when the
 * menu is put into a bar.
 */
public class MenuBuilder {

	/** Hands the clicks of an item's view to the menu. */
	public interface Callback {
		boolean invokeItem(MenuItemImpl item);

		boolean invokeItemLongClick(MenuItemImpl item);
	}

	private final ArrayList<MenuItemImpl> items = new ArrayList<MenuItemImpl>();
	private final ArrayList<ActionMenuPresenter> presenters = new ArrayList<ActionMenuPresenter>();
	private final ArrayList<ViewAttachCallback> attachCallbacks = new ArrayList<ViewAttachCallback>();

	public MenuItemImpl add(MenuItemImpl item) {
		items.add(item);
		return item;
	}

	public List<MenuItemImpl> getVisibleItems() {
		ArrayList<MenuItemImpl> visible = new ArrayList<MenuItemImpl>();
		for (MenuItemImpl item : items) {
			if (item.isVisible()) {
				visible.add(item);
			}
		}
		return visible;
	}

	public void addMenuPresenter(ActionMenuPresenter presenter) {
		if (!presenters.contains(presenter)) {
			presenters.add(presenter);
		}
	}

	public List<ViewAttachCallback> getAttachCallbacks() {
		return attachCallbacks;
	}

	/** Runs the item's action; a checkable item's views are refreshed with its new state. */
	public boolean performItemAction(MenuItemImpl item, int flags) {
		boolean handled = item.invoke();
		if (item.isCheckable()) {
			for (ActionMenuPresenter presenter : presenters) {
				presenter.updateMenuView();
			}
		}
		return handled;
	}

	public boolean performItemLongClick(MenuItemImpl item, int flags) {
		return item.invokeLongClick();
	}
}
