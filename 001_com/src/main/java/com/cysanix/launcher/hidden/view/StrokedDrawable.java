/*
 * Wraps a GradientDrawable and remembers its stroke width and color, because setStroke needs both
 * values at once. Each setter stores its value and reapplies the pair, using 0 for whichever value
 * has not been set yet.
 */
package com.cysanix.launcher.hidden.view;

import android.graphics.drawable.GradientDrawable;

public class StrokedDrawable {
    private GradientDrawable drawable;
    private int strokeWidth;
    private int strokeColor;

    public StrokedDrawable(GradientDrawable d) {
        this.drawable = d;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        drawable.setStroke(strokeWidth, getStrokeColor());
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        drawable.setStroke(getStrokeWidth(), strokeColor);
    }

    public GradientDrawable getGradientDrawable() {
        return drawable;
    }
}
