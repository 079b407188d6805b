package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

/**
 * Quick settings bar using the plain drawable set, with wifi, ringer mode, flashlight, bluetooth,
 * GPS and ring setting toggles.
 */
public class QuicksettingsWidget extends LauncherBarWidget {
    public QuicksettingsWidget(Context context) {
        this(context, null);
    }

    public QuicksettingsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuicksettingsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each view is optional, so a listener is attached only to the views the inflated layout
        // contains.
        if (wifiView != null) {
            wifiView.setOnClickListener(new LauncherBarWidget.WifiClickListener());
        }
        if (ringerModeView != null) {
            ringerModeView.setOnClickListener(new LauncherBarWidget.RingerModeClickListener());
        }
        if (flashView != null) {
            flashView.setOnClickListener(new LauncherBarWidget.FlashClickListener());
        }
        if (bluetoothView != null) {
            bluetoothView.setOnClickListener(new LauncherBarWidget.BluetoothClickListener());
        }
        if (gpsView != null) {
            gpsView.setOnClickListener(new LauncherBarWidget.GpsClickListener());
        }
        if (ringSettingView != null) {
            ringSettingView.setOnClickListener(new LauncherBarWidget.RingSettingClickListener());
        }
    }

    @Override
    void setupDrawable(Context context) {
        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
        // This relies on widget_bap_0, _1 and so on having consecutive resource ids in the same
        // order as bapDrawables.
        for (int i = 0; i < bapDrawables.length; i++) {
            bapDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bap_0 + i);
        }
        // Exactly three ring drawables are set, at indexes 0 to 2.
        ringDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_0);
        ringDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_1);
        ringDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_2);
        bluetoothDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bluetooth);
        gpsDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_gps);
        flashlightDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_flashlight);
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_setting);
    }
}
