/*
 * List row for one app's battery usage. It keeps its BatteryUsageEntry so a click can find the
 * app's package, and shows a rounded-up share of total usage in the layout's text1 view.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class PowerGaugePreference extends Preference {
    private int percent;
    private CharSequence percentText;
    private BatteryUsageEntry usageEntry;
    
    public PowerGaugePreference(Context context, Drawable icon, BatteryUsageEntry usageEntry) {
        super(context);
        setLayoutResource(R.layout.app_percentage_item);
        setIcon(icon);
        this.usageEntry = usageEntry;
    }

    public void setPercent(double percentOfAppUsageToTotal, double percentOfTotal) {
        // Both inputs round up. For example, 12.1 is stored as 13, and a share of 3.2 is formatted
        // as 4 through R.string.percentage. notifyChanged then rebinds the row.
        percent = (int) Math.ceil(percentOfAppUsageToTotal);
        percentText = getContext().getResources().getString(R.string.percentage,
                (int) Math.ceil(percentOfTotal));
        notifyChanged();
    }
    
    BatteryUsageEntry getUsageEntry() {
        return usageEntry;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // The row layout needs a TextView with id android.R.id.text1, or this call throws a
        // NullPointerException.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(percentText);
    }
}
