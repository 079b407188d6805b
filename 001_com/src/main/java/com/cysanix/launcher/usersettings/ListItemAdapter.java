/*
 * Lets screens pass a list of a ListItem subtype by copying it into a new SettingItem list, the
 * element type the base adapter takes.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list adapter (PreferenceListAdapter) for ListItem rows.
 */
public class ListItemAdapter extends PreferenceListAdapter {

	public ListItemAdapter(Context context, List<? extends ListItem> items, int itemLayoutId, int widgetLayoutId) {
		super(context, new ArrayList<SettingItem>(items), itemLayoutId, widgetLayoutId);
	}
}
