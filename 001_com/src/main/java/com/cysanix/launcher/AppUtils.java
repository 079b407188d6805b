package com.cysanix.launcher;

import android.content.ComponentName;

import java.util.List;

/**
 * Lookups the drawer views share over their items.
 */
public class AppUtils {

	/**
	 * The app of the component among items, or in the folders among them; null when there is none.
	 */
	public static AppInfo findAppByComponent(ComponentName component, List<? extends ItemInfo> items) {
		for (ItemInfo item : items) {
			if (item instanceof AppInfo && ((AppInfo) item).matches(component)) {
				return (AppInfo) item;
			}
			if (item instanceof FolderInfo) {
				AppInfo inFolder = findAppByComponent(component, ((FolderInfo) item).contents);
				if (inFolder != null) {
					return inFolder;
				}
			}
		}
		return null;
	}
}
