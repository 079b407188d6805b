package com.cysanix.launcher;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps picked in the drawer's multi-select mode, in the order they were picked. An app is
 * found by its component, so a reloaded AppInfo of the same app counts as selected.
 */
public class SelectionSet {

	private final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

	public void add(AppInfo app) {
		if (indexOf(app) == -1) {
			apps.add(app);
		}
	}

	public int indexOf(AppInfo app) {
		if (app == null) {
			return -1;
		}
		for (int i = 0; i < apps.size(); i++) {
			AppInfo a = apps.get(i);
			if (a == app) {
				return i;
			}
			ComponentName cn = a.componentName;
			if (cn != null && cn.equals(app.componentName)) {
				return i;
			}
		}
		return -1;
	}

	public AppInfo remove(int index) {
		return apps.remove(index);
	}

	public void clear() {
		apps.clear();
	}

	public int size() {
		return apps.size();
	}

	public List<AppInfo> getSelectedApps() {
		return apps;
	}

	/** The selected components, each as ComponentName.flattenToString(). */
	public String[] toFlattenedStrings() {
		String[] names = new String[apps.size()];
		for (int i = 0; i < names.length; i++) {
			ComponentName cn = apps.get(i).componentName;
			names[i] = cn != null ? cn.flattenToString() : null;
		}
		return names;
	}
}
