/*
 * Fills the drawable slots inherited from LauncherBarWidget with this app's bundled top-widget
 * images, each taken from the ResourceManager through getHomeFilteredDrawable. setupDrawable
 * covers date and time digits, battery digits, battery levels, weekdays, months, AM and PM, the
 * colon and a slash. The constructors all chain to the three-argument one.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class DigitalClock1Widget extends LauncherBarWidget {
    public DigitalClock1Widget(Context context) {
        this(context, null);
    }

    public DigitalClock1Widget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClock1Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void setupDrawable(Context context) {
        ResourceManager r = LauncherApp.getInstance().getResourceManager();

        for (int i = 0; i < dateDigitDrawables.length; i++) {
            dateDigitDrawables[i] = r.getHomeFilteredDrawable(R.drawable.top_widget_date_0 + i);
            timeDigitDrawables[i] = r.getHomeFilteredDrawable(R.drawable.top_widget_date_0 + i);
        }

        for (int i = 0; i < batteryDigitDrawables.length; i++) {
            // mutate() gives each of these drawables its own state, so changing a filter or alpha
            // on one leaves other users of the same image unchanged.
            batteryDigitDrawables[i] = r.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_0 + i).mutate();
        }

        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            batteryLevelDrawables[i] = r.getHomeFilteredDrawable(R.drawable.batt_0 + i);
        }

        batteryPercentDrawable = r.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_percent).mutate();
        batteryFgDrawable = r.getHomeFilteredDrawable(R.drawable.widget_battery_fg);

        // Weekday slots begin at Sunday and month slots at January, both at index 0.
        weekdayDrawables[0] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_sun);
        weekdayDrawables[1] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_mon);
        weekdayDrawables[2] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_tue);
        weekdayDrawables[3] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_wed);
        weekdayDrawables[4] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_thu);
        weekdayDrawables[5] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_fri);
        weekdayDrawables[6] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_sat);

        monthDrawables[0] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_january);
        monthDrawables[1] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_february);
        monthDrawables[2] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_march);
        monthDrawables[3] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_april);
        monthDrawables[4] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_may);
        monthDrawables[5] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_june);
        monthDrawables[6] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_july);
        monthDrawables[7] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_august);
        monthDrawables[8] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_september);
        monthDrawables[9] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_october);
        monthDrawables[10] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_november);
        monthDrawables[11] = r.getHomeFilteredDrawable(R.drawable.top_widget_big_december);

        amDrawable = r.getHomeFilteredDrawable(R.drawable.top_widget_big_am);
        pmDrawable = r.getHomeFilteredDrawable(R.drawable.top_widget_big_pm);

        colonDrawable = r.getHomeFilteredDrawable(R.drawable.top_widget_time_colon_big);
        dateDot1Drawable = r.getHomeFilteredDrawable(R.drawable.top_widget_day_slash);
    }
}
