/*
 * LinearLayout that also lets the listener given to setOnTouchListener judge interception, so that
 * listener's return value decides whether the layout takes a gesture away from its children.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SnowWidgetLayout extends LinearLayout {

    private OnTouchListener touchListener;

    public SnowWidgetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SnowWidgetLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener, the normal LinearLayout interception applies.
        return touchListener != null ? touchListener.onTouch(this, ev) : super
            .onInterceptTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Also kept locally so onInterceptTouchEvent can call it; passing null restores default
        // interception.
        touchListener = l;
    }

}
