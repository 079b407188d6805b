package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * An app widget offered in the widget picker, before it is placed: its provider's info and, while
 * it is dragged, the widget bound for it and the options it was bound with.
 */
class AppWidgetItemInfo extends PendingItemInfo {

	AppWidgetProviderInfo providerInfo;
	ComponentName provider;
	int previewImage;
	int icon;
	String mimeType;
	Parcelable configurationData;
	AppWidgetHostView boundWidget;
	Bundle bindOptions;

	AppWidgetItemInfo(AppWidgetProviderInfo info, String dataMimeType, Parcelable data) {
		itemType = 4;
		providerInfo = info;
		provider = info.provider;
		componentName = info.provider;
		previewImage = info.previewImage;
		icon = info.icon;
		mimeType = dataMimeType;
		configurationData = data;
	}

	/**
	 * A copy to prepare for a drop, so the info tagged on the picker cell stays as it is.
	 */
	AppWidgetItemInfo(AppWidgetItemInfo other) {
		itemType = other.itemType;
		providerInfo = other.providerInfo;
		provider = other.provider;
		componentName = other.componentName;
		previewImage = other.previewImage;
		icon = other.icon;
		mimeType = other.mimeType;
		configurationData = other.configurationData;
		spanX = other.spanX;
		spanY = other.spanY;
		minSpanX = other.minSpanX;
		minSpanY = other.minSpanY;
		bindOptions = other.bindOptions == null ? null : (Bundle) other.bindOptions.clone();
	}
}
