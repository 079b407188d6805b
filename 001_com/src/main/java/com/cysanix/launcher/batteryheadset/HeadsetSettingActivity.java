/*
 * Hosts HeadsetSettingFragment as the whole content view, is opened by the headset service's menu
 * and popup, and reports its start and stop to AppEventTracker.
 */
package com.cysanix.launcher.batteryheadset;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cysanix.launcher.util.AppEventTracker;

public class HeadsetSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEventTracker.onActivityStartImpl(this);
		getFragmentManager().beginTransaction().replace(
                android.R.id.content, new HeadsetSettingFragment()).commit();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        AppEventTracker.onActivityStopImpl(this);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only HeadsetSettingFragment may be loaded; any other fragment name passed in is
        // rejected.
        return HeadsetSettingFragment.class.getName().equals(fragmentName);
    }
}
