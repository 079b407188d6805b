/*
 * Home view widget item of type 50 that holds the widget id, grid cell, page, host view and
 * provider and configurator names; beyond the base fields only the widget id goes into database
 * values, and unbind drops the host view.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;

/**
 * @brief [UI/UX] Home View 의 App Widget Item 클래스
 */
public class HomeWidgetItem extends ItemInfo {

    int appWidgetId = -1;
    int cellX = -1;
    int cellY = -1;
    int page;

    AppWidgetHostView hostView = null;

    ComponentName provider;
    ComponentName configurator;
    boolean configPending = false;

    HomeWidgetItem(int id) {
        super();
        this.itemType = 50;
        this.appWidgetId = id;
        this.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Provider, configurator and page are not written here, so this method persists none of
        // them.
        values.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), appWidgetId);
    }

    @Override
    public String toString() {
        return "HomeWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    @Override
    void unbind() {
        super.unbind();
        hostView = null;
    }
}
