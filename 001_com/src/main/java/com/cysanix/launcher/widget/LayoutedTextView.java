/*
 * TextView that calls one optional OnLayoutListener with itself after each of its layout passes,
 * so a caller can react once its size and position are known.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LayoutedTextView extends TextView {

    private OnLayoutListener layoutListener;

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutedTextView(Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        // Replaces any earlier listener; null turns the callback off.
        layoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Called after super.onLayout so the listener sees final bounds, and on every pass,
        // changed or not.
        if (layoutListener != null) {
            layoutListener.onLayouted(this);
        }
    }

    public interface OnLayoutListener {
        public void onLayouted(TextView target);
    }

}
