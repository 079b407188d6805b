package com.cysanix.launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of drawer items (the apps of a drawer folder) that tells its listeners about every
 * change: items added, removed or replaced, an item updated, the order or the whole contents
 * changed, and the title.
 */
public class AppListModel extends ItemInfo {

	/** Told about the changes of an AppListModel; each callback defaults to doing nothing. */
	public interface AppListListener {
		default void onAdd(AppListModel model, List<? extends ItemInfo> items) {
		}

		default void onRemove(AppListModel model, List<? extends ItemInfo> items) {
		}

		default void onAddAndRemove(AppListModel model, List<? extends ItemInfo> added,
				List<? extends ItemInfo> removed) {
		}

		default void onItemUpdated(AppListModel model, ItemInfo item) {
		}

		/** The whole contents were replaced. */
		default void onContentsChanged(AppListModel model) {
		}

		/** The items stayed but their order or state changed. */
		default void onItemsChanged(AppListModel model) {
		}

		default void onTitleChanged(AppListModel model, CharSequence title) {
		}
	}

	/** A listener that is also told when the model's folder opens and closes. */
	public interface OpenFolderListener extends AppListListener {
		default void onModelOpened(AppListModel model) {
		}

		default void onModelClosed(AppListModel model) {
		}
	}

	public ArrayList<ItemInfo> contents = new ArrayList<ItemInfo>();

	public boolean opened;

	public int flags;

	/** How the folder icon shows its badge: 2 draws a plain badge without summing the items' counts. */
	public int countType;

	final ArrayList<AppListListener> listeners = new ArrayList<AppListListener>();

	public void addListener(AppListListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(AppListListener listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	private ArrayList<AppListListener> listenersCopy() {
		return new ArrayList<AppListListener>(listeners);
	}

	public void add(ItemInfo item) {
		contents.add(item);
		List<ItemInfo> added = Collections.singletonList(item);
		for (AppListListener l : listenersCopy()) {
			l.onAdd(this, added);
		}
	}

	public void addItem(AppInfo item) {
		add(item);
	}

	/** Adds the items at the index (clamped to the list), or at the end for a negative index. */
	public void add(List<? extends ItemInfo> items, int index) {
		if (index < 0 || index > contents.size()) {
			index = contents.size();
		}
		contents.addAll(index, items);
		for (AppListListener l : listenersCopy()) {
			l.onAdd(this, items);
		}
	}

	public boolean contains(ItemInfo item) {
		return contents.contains(item);
	}

	public void remove(ItemInfo item) {
		if (contents.remove(item)) {
			List<ItemInfo> removed = Collections.singletonList(item);
			for (AppListListener l : listenersCopy()) {
				l.onRemove(this, removed);
			}
		}
	}

	public void removeItems(List<? extends ItemInfo> items) {
		ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
		for (ItemInfo item : items) {
			if (contents.remove(item)) {
				removed.add(item);
			}
		}
		if (!removed.isEmpty()) {
			for (AppListListener l : listenersCopy()) {
				l.onRemove(this, removed);
			}
		}
	}

	/** Takes the removed items out and puts the added ones in, as one change. */
	public void replaceItems(List<? extends ItemInfo> removed, List<? extends ItemInfo> added) {
		contents.removeAll(removed);
		contents.addAll(added);
		for (AppListListener l : listenersCopy()) {
			l.onAddAndRemove(this, added, removed);
		}
	}

	public void notifyItemsChanged() {
		for (AppListListener l : listenersCopy()) {
			l.onItemsChanged(this);
		}
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		for (AppListListener l : listenersCopy()) {
			l.onTitleChanged(this, title);
		}
	}
}
