/*
 * A TextView subclass that adds no behavior of its own; each of its three constructors hands the
 * context, attributes and default style straight to TextView.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AccessibleTabView extends TextView {

    public AccessibleTabView(Context context) {
        super(context);
    }

    public AccessibleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
