package com.cysanix.launcher;

import android.content.pm.ActivityInfo;

/**
 * A shortcut-making activity offered in the drawer's widget pages, before it is placed.
 */
class PendingShortcutInfo extends PendingItemInfo {

	ActivityInfo shortcutActivityInfo;

	PendingShortcutInfo(ActivityInfo activityInfo) {
		shortcutActivityInfo = activityInfo;
	}
}
