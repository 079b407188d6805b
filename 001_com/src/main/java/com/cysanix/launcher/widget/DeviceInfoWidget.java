/*
 * A LauncherBarWidget variant that wires click handlers onto its wifi, ringer and ring-setting
 * icons once the layout is inflated. It fills the inherited digit, battery, clock, signal, ringer
 * and message drawable fields from ResourceManager's home-filtered drawables. Several arrays are
 * filled by adding the loop index to a first resource id, so each image series depends on
 * consecutive ids in R.drawable.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class DeviceInfoWidget extends LauncherBarWidget {

	public DeviceInfoWidget(Context context) {
		this(context, null);
	}

	public DeviceInfoWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeviceInfoWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each icon is checked because a layout may omit any of them; a missing icon simply gets
		// no listener.
		if (wifiIcon != null) {
			wifiIcon.setOnClickListener(new WifiClickListener());
		}
		if (ringIcon != null) {
			ringIcon.setOnClickListener(new RingerModeClickListener());
		}
		if (ringSettingIcon != null) {
			ringSettingIcon.setOnClickListener(new RingSettingClickListener());
		}
	}

	@Override
	void setupDrawable(Context context) {
        ResourceManager rm = LauncherApp.getInstance().getResourceManager();
		for (int i = 0; i < dateDigitDrawables.length; i++) {
			timeDigitDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.time_n_0 + i);
		}
		for (int i = 0; i < batteryDigitDrawables.length; i++) {
			// mutate() gives each battery digit its own state, so later changes to one do not
			// spread to other users of the same drawable.
			batteryDigitDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_0 + i).mutate();
		}
		for (int i = 0; i < batteryLevelDrawables.length; i++) {
			batteryLevelDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.bettery_01 + i);
		}
		// The percent sign is mutated for the same reason as the battery digits.
		batteryPercentDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_percent).mutate();
		batteryFgDrawable = rm.getHomeFilteredDrawable(R.drawable.widget_battery_fg);
		amDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_sm_am);
		pmDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_sm_pm);
		colonDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_time_colon_small);
		for (int i = 0; i < wifiSignalDrawables.length; i++) {
			wifiSignalDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.wifi_off+i);
		}
		ringerModeDrawables[0] = rm.getHomeFilteredDrawable(R.drawable.widget_ring_0);
		ringerModeDrawables[1] = rm.getHomeFilteredDrawable(R.drawable.widget_ring_1);
		ringerModeDrawables[2] = rm.getHomeFilteredDrawable(R.drawable.widget_ring_2);
		for (int i = 0; i < phoneSignalDrawables.length; i++) {
			phoneSignalDrawables[i] = rm.getHomeFilteredDrawable(R.drawable.top_widget_sr_0+i);
		}
		messageDrawable = rm.getHomeFilteredDrawable(R.drawable.top_widget_mail_n);
        ringSettingDrawable = rm.getHomeFilteredDrawable(R.drawable.widget_ring_setting);
	}
	
    
}
