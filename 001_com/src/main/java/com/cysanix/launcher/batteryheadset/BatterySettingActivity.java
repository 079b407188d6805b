/*
 * Opens battery usage details: on Android N and later it hands off to the system power-usage
 * screen and finishes, otherwise it shows the PowerUsageSummary fragment in its own content area.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cysanix.launcher.util.AppEventTracker;

public class BatterySettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppEventTracker.onActivityStartImpl(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            finish();
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PowerUsageSummary()).commit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppEventTracker.onActivityStopImpl(this);
    }

    /**
     * Only PowerUsageSummary may be injected, the one fragment this activity shows.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PowerUsageSummary.class.getName().equals(fragmentName);
    }
}
