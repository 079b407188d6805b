package com.cysanix.launcher;

import android.content.ComponentName;

/**
 * The tag of a home widget offered in the widget picker: what a drag of it places on home.
 */
class HomeWidgetTag extends PendingItemInfo {

	/** The package that provides the widget (this app for the built-in ones). */
	ComponentName provider;
	/** The preview image resource in the provider's package. */
	int previewId;
	/** False for a widget whose package still has to be installed from the market. */
	boolean installed;

	HomeWidgetTag(HomeWidgetItem info) {
		itemType = info.itemType;
		title = info.title;
		provider = info.provider;
		componentName = info.provider;
		previewId = info.page;
		installed = info.configPending;
	}
}
