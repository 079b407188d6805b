/*
 * Linear layout that claims every touch event reaching it, so touches on its empty areas are not
 * passed on to views beneath it.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HelpRootLayout extends LinearLayout {

    public HelpRootLayout(Context context) {
        super(context);
    }

    public HelpRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }


}
