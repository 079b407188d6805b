/*
 * Standard-styled quick-settings bar built on LauncherBarWidget. After inflation it attaches the
 * superclass's click listeners to the Wi-Fi, ringer mode, flashlight, Bluetooth, GPS and
 * ring-setting icons, skipping any icon the layout lacks. setupDrawable fills the matching
 * superclass drawable slots from the non-bold resource set through the shared ResourceManager.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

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
        // Each icon is optional, so a layout without it simply gets no listener.
        if (wifiIcon != null) {
            wifiIcon.setOnClickListener(new LauncherBarWidget.WifiClickListener());
        }
        if (ringIcon != null) {
            ringIcon.setOnClickListener(new LauncherBarWidget.RingerModeClickListener());
        }
        if (flashlightIcon != null) {
            flashlightIcon.setOnClickListener(new LauncherBarWidget.FlashClickListener());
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
        // This relies on widget_bap_0, _1 and so on having consecutive resource ids in the same
        // order as batteryLevelDrawables.
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            batteryLevelDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bap_0 + i);
        }
        // Ringer mode images fill indexes 0 to 2, from widget_ring_0 through widget_ring_2.
        ringerModeDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_0);
        ringerModeDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_1);
        ringerModeDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_2);
        bluetoothDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bluetooth);
        gpsDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_gps);
        // No data drawable is loaded, matching the absence of a data listener above.
        flashlightDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_flashlight);
        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_setting);
    }
}
