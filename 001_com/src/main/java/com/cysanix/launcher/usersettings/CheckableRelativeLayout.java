/*
 * Implements a RelativeLayout row that keeps its own checked flag for list views and passes each
 * state change to a child Checkable with id android.R.id.checkbox when one is present.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Every call writes through to the child, even when the value has not changed.
        this.checked = checked;
        Checkable cb = (Checkable) findViewById(android.R.id.checkbox);
        if (cb != null) {
            cb.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Flips the flag and the child separately, so they stay in step only if they agreed
        // before; a call to setChecked brings them back together.
        checked = !checked;
        Checkable cb = (Checkable) findViewById(android.R.id.checkbox);
        if (cb != null) {
            cb.toggle();
        }
    }
}
