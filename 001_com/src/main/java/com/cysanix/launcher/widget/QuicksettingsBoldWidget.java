/*
 * Bold-styled quick-settings bar built on LauncherBarWidget. After inflation it attaches the
 * superclass's click listeners to the Wi-Fi, ringer mode, auto-rotation, Bluetooth, GPS and
 * ring-setting icons. setupDrawable fills the superclass's drawable slots from the bold resource
 * set through the shared ResourceManager. Icons missing from the inflated layout stay null and get
 * no listener.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class QuicksettingsBoldWidget extends LauncherBarWidget {
    public QuicksettingsBoldWidget(Context context) {
        this(context, null);
    }

    public QuicksettingsBoldWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuicksettingsBoldWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each icon is optional, so a layout without it simply gets no listener.
        if (wifiIcon != null) {
            wifiIcon.setOnClickListener(new LauncherBarWidget.WifiClickListener());
        }
        if (ringIcon != null) {
            ringIcon.setOnClickListener(new LauncherBarWidget.RingerModeClickListener());
        }
        if (autoRotationIcon != null) {
            autoRotationIcon.setOnClickListener(new LauncherBarWidget.AutoRotationClickListener());
        }
        if (bluetoothIcon != null) {
            bluetoothIcon.setOnClickListener(new LauncherBarWidget.BluetoothClickListener());
        }
        if (gpsIcon != null) {
            gpsIcon.setOnClickListener(new LauncherBarWidget.GpsClickListener());
        }
        if (ringSettingIcon != null) {
            ringSettingIcon.setOnClickListener(new LauncherBarWidget.RingSettingClickListener());
        }
    }

    @Override
    void setupDrawable(Context context) {
        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
        // Battery images are loaded by offsetting from widget_bold_bap_0, which needs the
        // following level drawables to have consecutive resource ids in the array's order.
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            batteryLevelDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_bap_0 + i);
        }
        // ringerModeDrawables is filled at indexes 0 to 2 only.
        ringerModeDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_0);
        ringerModeDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_1);
        ringerModeDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_2);
        // Data and flashlight drawables are not assigned here, matching the absence of listeners
        // for those icons above.
        bluetoothDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_bluetooth);
        gpsDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_gps);
        autoRotationDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_rotation);
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bold_ring_setting);
    }
}
