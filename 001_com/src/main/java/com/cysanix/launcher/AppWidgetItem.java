/*
 * Home-screen app widget item: it stores the widget id and provider, writes both into database
 * values, and applies span-based size ranges to its host view once, unless resize is called
 * directly.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;

/**
 * @brief [UI/UX] 홈 화면의 App Widget Item 클래스
 */
class AppWidgetItem extends ItemInfo {

    int appWidgetId = -1;
    int cellX = -1;
    int cellY = -1;

    AppWidgetHostView hostView = null;

    ComponentName provider;
    private boolean resized;

    AppWidgetItem(int id, ComponentName provider) {
        super();
        // Type 4 marks this kind; spans stay -1 until assigned.
        this.itemType = 4;
        this.appWidgetId = id;
        this.provider = provider;
        this.spanX = -1;
        this.spanY = -1;
        this.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), appWidgetId);
        values.put(FavoritesColumn.APP_WIDGET_PROVIDER.getFieldName(), provider.flattenToString());
    }

    void resizeIfNeeded(Launcher activity) {
        // The resized flag makes this a one-time step; calling resize directly always reapplies,
        // for example after the spans change.
        if (!resized) {
            resize(activity);
        }
    }

    void resize(Launcher activity) {

        // Reads hostView, which unbind later sets to null.
        AppWidgetResizeFrame.updateWidgetSizeRanges(hostView, activity, spanX, spanY);

        resized = true;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    @Override
    void unbind() {
        super.unbind();
        hostView = null;
    }
}
