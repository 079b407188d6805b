/*
 * Draws a bar widget with time, AM/PM, battery, wifi, data, ringer, flashlight and ring-setting
 * images but no date, weekday or month images. onFinishInflate runs the base handling, then
 * attaches click listeners to each of the wifi, ringer, data, flashlight and ring-setting icons
 * that is non-null. setupDrawable fills only the inherited drawables this layout needs from the
 * shared ResourceManager.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

/**
 *  날짜와 요일은 제거
 */
public class DigitalClock3Widget extends LauncherBarWidget {

    public DigitalClock3Widget(Context context) {
        this(context, null);
    }

    public DigitalClock3Widget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClock3Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Listeners are attached after the base call, and only to icons that are non-null at that
        // point.
        super.onFinishInflate();

        if (wifiIcon != null) 
            wifiIcon.setOnClickListener(new WifiClickListener());

        if (ringIcon != null) 
            ringIcon.setOnClickListener(new RingerModeClickListener());

        if (dataIcon != null)
            dataIcon.setOnClickListener(new DataClickListener());
        
        if (flashlightIcon != null)
            flashlightIcon.setOnClickListener(new FlashClickListener());
        
        if (ringSettingIcon != null)
            ringSettingIcon.setOnClickListener(new RingSettingClickListener());
    }

    @Override
    void setupDrawable(Context context) {
        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager(); 

        // The bound comes from dateDigitDrawables while only timeDigitDrawables is filled, so the
        // time array must be at least as long as the date array. Digit ids must be consecutive
        // from top_widget_time_0.
        for (int i = 0; i < dateDigitDrawables.length; i++) {
            timeDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_0 + i);

        }

        for (int i = 0; i < batteryDigitDrawables.length; i++) { 
            // Each battery digit is mutated so its state can change without touching other
            // drawables from the same resource.
            batteryDigitDrawables[i] =  resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_0 + i).mutate();
        }
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            batteryLevelDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.ic_qp_settings_battery_0 + i);
        }

        batteryPercentDrawable =  resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_percent).mutate();
        batteryFgDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_battery_fg);

        // AM, PM and the small colon are loaded for the time display; no date dot is loaded here.
        amDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_am);
        pmDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_pm);
        colonDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_colon_small);

        for (int i = 0; i < wifiSignalDrawables.length; i++) {
            wifiSignalDrawables[i] = resourceManager.getHomeFilteredDrawable(com.cysanix.launcher.R.drawable.stat_sys_wifi_signal_0 + i);
        }   
        // The data and flashlight images are loaded here to go with the data and flashlight
        // listeners attached in onFinishInflate.
        dataDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_data);
        ringerModeDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_0);
        ringerModeDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_1);
        ringerModeDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_2);
        flashlightDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_flashlight);
        
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_setting);

    }
}
