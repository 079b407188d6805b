package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.view.View;

import java.util.List;

/**
 * Selection marks of the drawer's multi-select mode: picks and unpicks apps (selection set, tray
 * and the icon's mark), marks the folders that hold picked apps, and flashes an item that was
 * moved or looked for.
 */
public class ItemMover {

	private static final int FLASH_DURATION = 150;

	/** Picks the app: into the selection and the tray, and marks its icon. */
	public static void select(Launcher launcher, View view, AppInfo app, SelectionSet selection) {
		if (app == null) {
			return;
		}
		if (selection.indexOf(app) == -1) {
			selection.add(app);
			TrayLayout tray = launcher.getTrayLayout();
			if (tray != null) {
				tray.addItem(app, true);
			}
		}
		markSelected(launcher, view, app);
	}

	/** Unpicks the app: out of the selection and the tray, and clears its icon's mark. */
	public static void deselect(Launcher launcher, View view, AppInfo app, SelectionSet selection) {
		if (app == null) {
			return;
		}
		int index = selection.indexOf(app);
		if (index != -1) {
			selection.remove(index);
			TrayLayout tray = launcher.getTrayLayout();
			if (tray != null) {
				tray.removeItem(app);
			}
		}
		onItemRemoved(launcher, view, app);
	}

	/** Picks the app when it is not picked, else unpicks it. */
	public static void toggleApp(Launcher launcher, View view, AppInfo app, SelectionSet selection) {
		if (app != null && selection.indexOf(app) != -1) {
			deselect(launcher, view, app, selection);
		} else {
			select(launcher, view, app, selection);
		}
	}

	public static void markSelected(Launcher launcher, View view, AppInfo app) {
		if (view != null) {
			view.setActivated(true);
			view.invalidate();
		}
	}

	/** Clears the picked mark of an app's icon. */
	public static void onItemRemoved(Launcher launcher, View view, AppInfo app) {
		if (view != null) {
			view.setActivated(false);
			view.invalidate();
		}
	}

	/** Marks a folder icon as holding picked apps. */
	public static void markFolder(Launcher launcher, View folderView, FolderInfo folder) {
		if (folderView != null) {
			folderView.setActivated(true);
			folderView.invalidate();
		}
	}

	/** Clears the mark of a folder icon that holds no picked app any more. */
	public static void unmarkFolder(View folderView, FolderInfo folder) {
		if (folderView != null) {
			folderView.setActivated(false);
			folderView.invalidate();
		}
	}

	/** The selection went from oldCount to newCount picked apps: the edit-mode bar shows it. */
	public static void updateSelectionCount(SelectionBar bar, int oldCount, int newCount, boolean animate) {
		if (bar != null) {
			bar.setSelectionCount(newCount);
		}
	}

	/** How many of the items are picked; a shortcut counts by the component it starts. */
	public static int countSelected(List<? extends ItemInfo> items, SelectionSet selection) {
		int count = 0;
		for (ItemInfo item : items) {
			if (item instanceof AppInfo) {
				if (selection.indexOf((AppInfo) item) != -1) {
					count++;
				}
			} else if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
				ComponentName cn = ((ShortcutInfo) item).intent.getComponent();
				for (AppInfo app : selection.getSelectedApps()) {
					if (cn != null && cn.equals(app.componentName)) {
						count++;
						break;
					}
				}
			}
		}
		return count;
	}

	/** Blinks the item's view once, then runs the end action (if any). */
	public static void flashItem(Launcher launcher, final View view, final Runnable onEnd) {
		if (view == null) {
			return;
		}
		ObjectAnimator flash = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f);
		flash.setDuration(FLASH_DURATION * 2);
		flash.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setAlpha(1f);
				if (onEnd != null) {
					onEnd.run();
				}
			}
		});
		flash.start();
	}

	/** Flashes an icon that was just placed in a page. */
	public static void placeItem(Launcher launcher, View view, AppInfo app) {
		flashItem(launcher, view, null);
	}
}
