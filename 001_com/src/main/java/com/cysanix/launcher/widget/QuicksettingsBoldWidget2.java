package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

/**
 * Bold-style bar with wifi, ringer mode, GPS, mobile data, flashlight and ring setting toggles,
 * without the bluetooth and rotation toggles.
 */
public class QuicksettingsBoldWidget2 extends LauncherBarWidget {
    public QuicksettingsBoldWidget2(Context context) {
        this(context, null);
    }

    public QuicksettingsBoldWidget2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuicksettingsBoldWidget2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each view is optional, so a listener is attached only to the views present in the
        // inflated layout.
        if (wifiView != null) {
            wifiView.setOnClickListener(new LauncherBarWidget.WifiClickListener());
        }
        if (ringerModeView != null) {
            ringerModeView.setOnClickListener(new LauncherBarWidget.RingerModeClickListener());
        }
        if (gpsView != null) {
            gpsView.setOnClickListener(new LauncherBarWidget.GpsClickListener());
        }
        if (dataView != null) {
            dataView.setOnClickListener(new LauncherBarWidget.DataClickListener());
        }
        if (flashView != null) {
            flashView.setOnClickListener(new LauncherBarWidget.FlashClickListener());
        }
        if (ringSettingView != null) {
            ringSettingView.setOnClickListener(new LauncherBarWidget.RingSettingClickListener());
        }
    }

    @Override
    void setupDrawable(Context context) {
        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
        // This assumes widget_bold_bap_0 onward have consecutive resource ids in the same order as
        // bapDrawables.
        for (int i = 0; i < bapDrawables.length; i++) {
            bapDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_bap_0 + i);
        }
        // The data icon is the plain widget_data drawable, while every other icon here comes from
        // the bold set.
        dataDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_data);
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_setting);
        ringDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_0);
        ringDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_1);
        ringDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_2);
        gpsDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_gps);
        flashlightDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_flashlight);
    }
}
