/*
 * Clock configuration screen built on AbsClockConfigureActivity that reports widget type 51 and
 * the name "digitalclock".
 */
package com.cysanix.launcher.widget;

import android.os.Bundle;

public class DigitalClockConfigureActivity extends AbsClockConfigureActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public int getWidgetType() {
        return 51;
    }

    @Override
    public String getWidgetName() {
        return "digitalclock";
    }

}
