/*
 * Configuration screen for the battery home widget, built on the style-and-theme tab base. Tab 0
 * lists styles, filtered by acceptItem to those with a nonzero flag. Pressing the button saves the
 * chosen theme or style to preferences, then broadcasts HOMEWIDGET_UPDATE with the widget id
 * before finishing; this is the action AnalogClock's receiver also listens for.
 */
package com.cysanix.launcher.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;

public class BatteryConfigureActivity extends AbsStyleAndThemeTabConfigureActivity {
    protected View bodyView;
    protected View bottomButtonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_configure_battery_top;
    }


    /**
     * A selected theme takes precedence over a selected style. Preferences are written and the
     * broadcast is sent only when the choice differs from savedStyle, and the activity finishes
     * with RESULT_OK in every case, including when nothing was chosen.
     */
    @Override
    public void buttonClick(View v) {
        HomeWidgetManager.HomeWidgetStyle style = ((selectedTheme != null)? selectedTheme : selectedStyle);
        if (style != null) {
            if (savedStyle == null || !savedStyle.equals(style)) {
                LauncherHomeWidgetConfigureActivity.savePref(getSharedPreferences(), style.packageName, style.styleName, 0, style.flag);

                Intent intent = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
                intent.putExtra("homeWidgetId", widgetId);
                sendBroadcast(intent);
            }
        }
        finishWithResult(RESULT_OK);
    }

    @Override
    public String getWidgetName() {
        return "battery";
    }

    @Override
    protected void findViews() {
        super.findViews();

        bodyView = findViewById(R.id.body);
        bottomButtonView = findViewById(R.id.bottom_button);
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
    }

    @Override
    public int getWidgetType() {
        return 58;
    }

    /**
     *
     * Tabs
     */

    @Override
    public int getTabTitleId(int index) {
        final int titleId;
        // Tabs 0 and 1 share the style title; other indexes fall back to the base class.
        switch (index) {
            case 0:
            case 1:
                titleId = R.string.widget_battery_title_style;
                break;

            default:
                titleId = super.getTabTitleId(index);
                break;
        }

        return titleId;
    }

    @Override
    protected View createTabView(int index) {
        final View tabView;
        // Only tab 0 looks up the style scroll view and list container used by the base class;
        // other tabs inflate the same layout without those lookups.
        switch (index) {
            case 0:
                tabView = getLayoutInflater().inflate(R.layout.widget_configure_battery_tabview, tabViewContainer, false);
                styleScrollView = (PrevWidgets.ThemeScrollView) tabView.findViewById(R.id.theme_list);
                styleListLayout = (LinearLayout) styleScrollView.findViewById(R.id.list_main);
                styleScrollView.setCenterViewPort(true);
                break;

            default:
                tabView = getLayoutInflater().inflate(R.layout.widget_configure_battery_tabview, tabViewContainer, false);
                break;
        }

        return tabView;
    }

    @Override
    protected void onTabViewCreated(int index) {
        // For tab 0 the item layout is set before populateStyleList runs; other tabs use the base
        // handling.
        switch (index) {
            case 0:
                setStyleThemeResourceId(R.layout.widget_configure_style_item_new);
                populateStyleList();
                break;

            default:
                super.onTabViewCreated(index);
                break;
        }
    }

    @Override
    protected void onTabSelected(int index) {
        // Tab 0 reinitializes the style selection before the base class handles the selection.
        switch (index) {
            case 0:
                initStyle();
                break;

            default:
                break;
        }

        super.onTabSelected(index);
    }

    @Override
    protected boolean isStyleWithThemes() {
        return false;
    }

    /**
     * Styles whose flag is 0 are left out of the list.
     */
    @Override
    protected boolean acceptItem(HomeWidgetManager.HomeWidgetStyle item) {
        return item.flag != 0;
    }
}
