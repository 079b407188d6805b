/*
 * A RelativeLayout panel that is shown and hidden through ViewAnimations.switchVerticalAnimation.
 * Calls are ignored while an attached animation has started.
 */
package com.cysanix.launcher.oneshot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class HiddenScrollableLayout extends RelativeLayout {
    public HiddenScrollableLayout(Context context) {
        super(context);
    }

    public HiddenScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Also makes the panel clickable and raises it above its siblings.
     */
    public void show() {
        if (isAnimationIdle()) {
            ViewAnimations.switchVerticalAnimation(this, true);
            setClickable(true);
            bringToFront();
        }
    }

    /**
     * Makes the panel non-clickable so it stops consuming touches.
     */
    public void hide() {
        if (isAnimationIdle()) {
            ViewAnimations.switchVerticalAnimation(this, false);
            setClickable(false);
        }
    }

    /**
     * True when no animation is attached or the attached one has not yet started.
     */
    private boolean isAnimationIdle() {
        final Animation animation = getAnimation();
        return animation == null || !animation.hasStarted();
    }
}
