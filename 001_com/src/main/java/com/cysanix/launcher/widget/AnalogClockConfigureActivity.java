/*
 * Configures the analog clock home widget by giving the shared clock configuration base its widget
 * type and the analogclock name that AnalogClock uses for its theme drawables.
 */
package com.cysanix.launcher.widget;

import android.os.Bundle;

public class AnalogClockConfigureActivity extends AbsClockConfigureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getWidgetType() {
        return 52;
    }

    @Override
    public String getWidgetName() {
        return "analogclock";
    }
}
