/*
 * Draws a digital clock bar widget with date, weekday, month, time, battery, wifi, phone signal
 * and ringer images. onFinishInflate first runs the base inflation handling, then attaches click
 * listeners to whichever of the wifi, ringer and ring-setting icons exist. setupDrawable fills the
 * drawable arrays and fields inherited from LauncherBarWidget with home-filtered images from the
 * shared ResourceManager. Each array slot is filled by index, so the image order set here is the
 * order the base class's arrays hold.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

/**
 *  숫자 시계 위젯 (디지털 화면 템플릿2)
 */
public class DigitalClock2Widget extends LauncherBarWidget {

    /**
     * Chains to the two-argument constructor with null attributes, which in turn passes a zero
     * default style to the three-argument one.
     */
    public DigitalClock2Widget(Context context) {
        this(context, null);
    }

    public DigitalClock2Widget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClock2Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The icon fields are tested only after the base call, so each listener is attached only
        // when that icon is non-null at this point; a layout without an icon gets no listener and
        // no error.
        super.onFinishInflate();

        if (wifiIcon != null) 
            wifiIcon.setOnClickListener(new WifiClickListener());

        if (ringIcon != null) 
            ringIcon.setOnClickListener(new RingerModeClickListener());
        
        if (ringSettingIcon != null)
            ringSettingIcon.setOnClickListener(new RingSettingClickListener());
    }
    
    @Override
    void setupDrawable(Context context) {
        LauncherApplication app = (LauncherApplication)context.getApplicationContext();
        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager(); 

        // Digits are looked up as top_widget_time_0 + i, so the digit images need consecutive
        // resource ids in digit order. Date and time use the same images, and the loop length
        // comes from dateDigitDrawables, so timeDigitDrawables must be at least as long.
        for (int i = 0; i < dateDigitDrawables.length; i++) {
        	dateDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_0 + i);
        	timeDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_0 + i);
        }
        
        for (int i = 0; i < batteryDigitDrawables.length; i++) { 
            // mutate() gives each battery digit its own drawable state, so changing one (such as
            // its alpha or color filter) does not change other drawables loaded from the same
            // resource.
            batteryDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_0 + i).mutate();
        }
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            // Battery level images are also addressed by offset from ic_qp_settings_battery_0, so
            // their ids must be consecutive in level order.
            batteryLevelDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.ic_qp_settings_battery_0 + i);
        }
        
        // The percent sign is mutated like the battery digits so it can be changed on its own.
        batteryPercentDrawable =  resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_percent).mutate();
        batteryFgDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_battery_fg);
        
        // Weekday images are stored Sunday first, at index 0, through Saturday at index 6.
        weekdayDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_sun);
        weekdayDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_mon);
        weekdayDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_tue);
        weekdayDrawables[3] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_wed);
        weekdayDrawables[4] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_thu);
        weekdayDrawables[5] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_fri);
        weekdayDrawables[6] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_sat);

        amDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_am);
        pmDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_pm);
        colonDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_colon_small);
        dateDot1Drawable = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_dot_small);
        
        for (int i = 0; i < wifiSignalDrawables.length; i++) {
            // Wifi signal images are taken by offset from stat_sys_wifi_signal_0, one per array
            // slot; the fully qualified R names the same class as the import.
            wifiSignalDrawables[i] = resourceManager.getHomeFilteredDrawable(com.cysanix.launcher.R.drawable.stat_sys_wifi_signal_0 + i);
        }
        
        // Three ringer images are stored at indexes 0, 1 and 2.
        ringerModeDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_0);
        ringerModeDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_1);
        ringerModeDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_2);
        
        for (int i = 0; i < phoneSignalDrawables.length; i++) {
            // Phone signal images are also taken by offset, here from ic_qp_settings_signal_0.
            phoneSignalDrawables[i] = resourceManager.getHomeFilteredDrawable(com.cysanix.launcher.R.drawable.ic_qp_settings_signal_0 + i);
        }
        
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_setting);
        
        // Month images are zero-based: January at index 0 through December at index 11.
        monthDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_jan);
        monthDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_feb);
        monthDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_mar);
        monthDrawables[3] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_apr);
        monthDrawables[4] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_may);
        monthDrawables[5] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_jun);
        monthDrawables[6] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_jul);
        monthDrawables[7] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_aug);
        monthDrawables[8] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_sep);
        monthDrawables[9] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_oct);
        monthDrawables[10] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_nov);
        monthDrawables[11] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_sm_dec);
    }
}
