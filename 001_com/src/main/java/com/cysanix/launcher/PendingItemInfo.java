package com.cysanix.launcher;

import android.content.ComponentName;

/**
 * An item offered in a picker (an app widget, a home widget or a shortcut), before it is placed
 * on home: the component it comes from, with the spans of ItemInfo.
 */
class PendingItemInfo extends ItemInfo {

	ComponentName componentName;
}
