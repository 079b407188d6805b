/*
 * Supplies the images for a launcher bar widget and inherits everything else from
 * LauncherBarWidget. setupDrawable fills the inherited digit, battery, weekday, AM/PM, label and
 * parenthesis drawables from home-filtered resources obtained through the ResourceManager, using
 * the bold digit set and the big _ko_ label set.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class KoreanClock1Widget extends LauncherBarWidget {

    public KoreanClock1Widget(Context context) {
        this(context, null);
    }

    public KoreanClock1Widget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KoreanClock1Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void setupDrawable(Context context) {
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        ResourceManager rm = LauncherApp.getInstance().getResourceManager();

        // Init vars
        for (int i = 0; i < dateDigitDrawables.length; i++) {
            // Digits are addressed as number_0 + i, so the numbered images' resource IDs must be
            // consecutive; i = 7 picks the ID seven past number_0. Date and time share the same
            // bold set.
            dateDigitDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_bold_standard_number_0 + i);
            timeDigitDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_bold_standard_number_0 + i);
        }
        for (int i = 0; i < batteryDigitDrawables.length; i++) {
            // The battery set starts at number_blank, so index 0 is the blank image and each later
            // index is the next consecutive ID. Each image is mutated so that changes made to it
            // stay off other users of the same drawable.
            batteryDigitDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_bar_standard_number_blank + i).mutate();
        }
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            // Level images likewise run upward from level_10 by consecutive IDs.
            batteryLevelDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_bettery_add_level_10 + i);
        }
        // Mutated for the same reason as the battery digits.
        batteryPercentDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_percent).mutate();
        batteryFgDrawable = rm.getHomeFilteredDrawable(R.drawable.widget_battery_fg);
        // Index 0 takes the _sun image, and the following indices run through _sat at index 6.
        weekdayDrawables[0] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_sun);
        weekdayDrawables[1] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_mon);
        weekdayDrawables[2] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_tue);
        weekdayDrawables[3] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_wed);
        weekdayDrawables[4] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_thu);
        weekdayDrawables[5] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_fri);
        weekdayDrawables[6] = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_sat);
        amDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_am);
        pmDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_pm);
        monthStrDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_month);
        dayStrDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_day);
        minuteLabelDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_minite);
        hourStrDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_big_ko_time);
        parenLeftDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_parenthesis_left);
        parenRightDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_parenthesis_right);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
