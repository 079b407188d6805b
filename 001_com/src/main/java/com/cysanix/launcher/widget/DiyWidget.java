/*
 * Builds a user-configured bar widget when inflation finishes. Two settings flags choose one of
 * three base layouts and fill its date and time containers. A colon-separated item list then
 * places quick-setting views into numbered slots, in list order. Only after this tree is built
 * does it call the base onFinishInflate, and then it attaches a click listener to each icon field
 * that is non-null. setupDrawable loads every image set that any of these items might use, whether
 * or not the item was chosen.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.ResourceManager;

public class DiyWidget extends LauncherBarWidget {

    public DiyWidget(Context context) {
        this(context, null);
    }

    public DiyWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiyWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        
        // The inflater and preferences come from mContext, not from the constructor argument. All
        // reading and inflating here happens before super.onFinishInflate.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        SharedPreferences sp = Settings2.getSettingPreferences(mContext);
        // Both flags default to false when the key is absent, so with no saved settings the widget
        // gets the type3 layout and no date or time view.
        boolean showDate = sp.getBoolean("workspace.snow_widget_type_custom_day", false);
        boolean showTime = sp.getBoolean("workspace.snow_widget_type_custom_time", false);
        ViewGroup vg;
        // 디지털 2가지 
        if( showDate && showTime ) {
            // Both are shown, so the type1 layout is used with date in container_1 and time in
            // container_2. The inner checks are always true on this branch.
            vg = (ViewGroup) inflater.inflate(R.layout.widget_diy_type1, this, true);
            
            if(showDate) {
                ViewGroup date_vg = (ViewGroup) vg.findViewById(R.id.widget_date_time_container_1);
                if( date_vg != null )
                    inflater.inflate(R.layout.widget_date_week, date_vg, true);
            }
            if(showTime) {
                ViewGroup time_vg = (ViewGroup) vg.findViewById(R.id.widget_date_time_container_2);
                if( time_vg != null )
                    inflater.inflate(R.layout.widget_time_ampm, time_vg, true);
            }
        // 디지털 1가지 
        } else if( showDate || showTime ) {
            // Exactly one of date or time is shown. The type2 layout is used, and whichever is on
            // goes into container_1.
            vg = (ViewGroup) inflater.inflate(R.layout.widget_diy_type2, this, true);

            if(showDate) {
                ViewGroup date_vg = (ViewGroup) vg.findViewById(R.id.widget_date_time_container_1);
                if( date_vg != null )
                    inflater.inflate(R.layout.widget_date_week, date_vg, true);
            } else if(showTime) {
                ViewGroup time_vg = (ViewGroup) vg.findViewById(R.id.widget_date_time_container_1);
                if( time_vg != null )
                    inflater.inflate(R.layout.widget_time_ampm, time_vg, true);
            }
        } else {
            // Neither date nor time is shown, so the type3 layout is used and no clock sub-layout
            // is inflated.
            vg = (ViewGroup) inflater.inflate(R.layout.widget_diy_type3, this, true);
        }

        // The value is a list of entries joined by ':', each "name,flag". For example,
        // "wifi,true:gps,false:flash,true" puts wifi in widget_diy_item_0, skips gps, and puts
        // flash in widget_diy_item_1. The empty default skips all items.
        String snow_widget_custom_items = sp.getString("workspace.snow_widget_type_custom_items","");
        if( !"".equals(snow_widget_custom_items) ) {
            String[] arr_widget = snow_widget_custom_items.split(":");
            if( arr_widget != null ) {
                // itemIndex counts items actually placed. Each slot id is widget_diy_item_0 +
                // itemIndex, so slot ids must be consecutive. A disabled or unknown entry uses no
                // slot. A missing slot leaves itemIndex unchanged, so the next item tries the same
                // slot.
                int itemIndex = 0;
                for(String widget_info : arr_widget ) {
                    // Each entry needs a name and a flag separated by ','. Boolean.parseBoolean is
                    // true only for "true", ignoring case, so any other flag skips the item.
                    String[] widget = widget_info.split(",");
                    if("wifi".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup wifi_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( wifi_vg != null ) {
                    		inflater.inflate(R.layout.widget_wifi, wifi_vg, true);
                    		itemIndex++;
                    	}
                    } else if("bluetooth".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup bt_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( bt_vg != null ) {
                    		inflater.inflate(R.layout.widget_bluetooth, bt_vg, true);
                    		itemIndex++;
                    	}
                    } else if("gps".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup gps_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( gps_vg != null ) {
                    		inflater.inflate(R.layout.widget_gps, gps_vg, true);
                    		itemIndex++;
                    	}
                    } else if("killer".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup mem_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( mem_vg != null ) {
                    		inflater.inflate(R.layout.widget_memory, mem_vg, true);
                    		itemIndex++;
                    	}
                    } else if("ring".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup ring_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( ring_vg != null ) {
                    		inflater.inflate(R.layout.widget_ring, ring_vg, true);
                    		itemIndex++;
                    	}
                    } else if("ringsett".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup ringsett_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( ringsett_vg != null ) {
                    		inflater.inflate(R.layout.widget_ringsett, ringsett_vg, true);
                    		itemIndex++;
                    	}
                    } else if("rotation".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup rotation_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( rotation_vg != null ) {
                    		inflater.inflate(R.layout.widget_auto_rotation, rotation_vg, true);
                    		itemIndex++;
                    	}
                    } else if("flash".equals(widget[0]) && Boolean.parseBoolean(widget[1])== true ) {
                    	ViewGroup flash_vg = (ViewGroup)vg.findViewById(R.id.widget_diy_item_0 + itemIndex);
                    	if( flash_vg != null ) {
                    		inflater.inflate(R.layout.widget_flashlight, flash_vg, true);
                    		itemIndex++;
                    	}
                    }
                }
            }
        }

        // Called only after every chosen sub-layout is attached, so the base handling runs on the
        // full view tree picked above.
        super.onFinishInflate();

        // Each listener is attached only if its icon field is non-null after the base call, so
        // items not placed above simply get no listener.
        if (wifiIcon != null) 
            wifiIcon.setOnClickListener(new WifiClickListener());

        if (ringIcon != null) 
            ringIcon.setOnClickListener(new RingerModeClickListener());

        if (gpsIcon != null) 
            gpsIcon.setOnClickListener(new GpsClickListener());

        if (dataIcon != null)
            dataIcon.setOnClickListener(new DataClickListener());
        
        if (flashlightIcon != null)
            flashlightIcon.setOnClickListener(new FlashClickListener());

        if (ringSettingIcon != null) 
            ringSettingIcon.setOnClickListener(new RingSettingClickListener());

        if (autoRotationIcon != null)
            autoRotationIcon.setOnClickListener(new AutoRotationClickListener());

        if (bluetoothIcon != null) 
            bluetoothIcon.setOnClickListener(new BluetoothClickListener());
    }

    @Override
    void setupDrawable(Context context) {
        LauncherApplication app = (LauncherApplication)context.getApplicationContext();

        ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager(); 

        // Date and time share the digit images, taken by offset from top_widget_time_0. The loop
        // length comes from dateDigitDrawables, so timeDigitDrawables must be at least as long.
        for (int i = 0; i < dateDigitDrawables.length; i++) {
            dateDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_0 + i);
            timeDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_time_0 + i);
        }

        for (int i = 0; i < batteryDigitDrawables.length; i++) { 
            // Battery digits are mutated so each can change state without affecting other
            // drawables from the same resource.
            batteryDigitDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.top_widget_bettery_number_0 + i).mutate();
        }
        for (int i = 0; i < batteryLevelDrawables.length; i++) {
            batteryLevelDrawables[i] = resourceManager.getHomeFilteredDrawable(R.drawable.ic_qp_settings_battery_0 + i);
        }

        // Wifi signal images are taken by offset from stat_sys_wifi_signal_0, so their ids must be
        // consecutive.
        for (int i = 0; i < wifiSignalDrawables.length; i++) {
            wifiSignalDrawables[i] = resourceManager.getHomeFilteredDrawable(com.cysanix.launcher.R.drawable.stat_sys_wifi_signal_0 + i);
        }

        // Weekday images are stored Sunday first, at index 0, through Saturday at 6.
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

        // Month images are zero-based, with January at index 0 and December at 11.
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

        dataDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_data);

        ringSettingDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_setting);

        // Three ringer images are stored at indexes 0 to 2.
        ringerModeDrawables[0] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_0);
        ringerModeDrawables[1] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_1);
        ringerModeDrawables[2] = resourceManager.getHomeFilteredDrawable(R.drawable.widget_ring_2);

        // 추가 구현 위젯 기능들 - 연결과 설정 퀵버튼
        bluetoothDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_bluetooth);
        // GPS, rotation and flashlight images match the gps, rotation and flash items that can be
        // placed in onFinishInflate.
        gpsDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_gps);
        autoRotationDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_rotation);
        flashlightDrawable = resourceManager.getHomeFilteredDrawable(R.drawable.widget_flashlight);

    }
}
