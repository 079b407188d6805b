/*
 * Switches between an opaque, selected state and a faded, unselected one, either at once or as a
 * short fade. Each switch first cancels the fade still running, so the most recent call always
 * sets the final alpha.
 */
package com.lanritro.smartpage.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One dot of a page indicator: opaque and selected for the current page, faded for the others.
 */
public class PageIndicatorMarker extends ImageView {
    /**
     * Alpha of a dot that is not the current page.
     */
    private static final float INACTIVE_ALPHA = 0.35f;
    /**
     * Length of a fade, in milliseconds.
     */
    private static final int FADE_DURATION = 175;

    public PageIndicatorMarker(Context context) {
        super(context);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void activate(boolean immediate) {
        setSelected(true);
        fadeTo(1f, immediate);
    }

    public void inactivate(boolean immediate) {
        setSelected(false);
        fadeTo(INACTIVE_ALPHA, immediate);
    }

    private void fadeTo(float alpha, boolean immediate) {
        // Without the cancel, an older fade still running could finish after an immediate setAlpha
        // and overwrite it.
        animate().cancel();
        if (immediate) {
            setAlpha(alpha);
        } else {
            animate().alpha(alpha).setDuration(FADE_DURATION).start();
        }
    }
}
