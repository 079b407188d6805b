package com.cysanix.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's widget host: the widgets it shows come as LauncherAppWidgetHostViews, which the
 * home screen can long press, move and resize.
 */
public class AppWidgetHost2 extends AppWidgetHost {

	public AppWidgetHost2(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
		return new LauncherAppWidgetHostView(context);
	}
}
