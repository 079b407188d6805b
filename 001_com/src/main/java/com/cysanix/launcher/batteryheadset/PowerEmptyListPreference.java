/*
 * List row used when there are no usage entries. It only swaps in the empty-list layout; binding
 * adds nothing to the default Preference behavior.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.cysanix.launcher.R;

public class PowerEmptyListPreference extends Preference {
    public PowerEmptyListPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.battery_empty_list_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
