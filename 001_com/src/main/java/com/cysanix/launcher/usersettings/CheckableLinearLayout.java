/*
 * Implements a LinearLayout row that keeps its own checked flag for list views and copies it into
 * a child CheckBox with id android.R.id.checkbox when one is present.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change reaches the child, so repeated calls with the same value do nothing.
        // After the box is updated, a layout pass is requested on it.
        if (this.checked != checked) {
            this.checked = checked;
            final CheckBox cb = (CheckBox) findViewById(android.R.id.checkbox);
            if (cb != null) {
                cb.setChecked(checked);
                cb.requestLayout();
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
