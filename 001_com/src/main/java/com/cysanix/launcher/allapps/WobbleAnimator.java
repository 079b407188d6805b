/*
 * Rocks a view back and forth around its centre. The rotation reverses every 300 ms and repeats
 * until completeImmediately cancels it and resets the angle to 0. With swingAmount 4,
 * rotationOffset starts at the current rotation plus 2, so the first sweep runs from the view's
 * own angle to +2 degrees. After the first repeat rotationOffset is 0, and the view swings between
 * -2 and +2 degrees.
 */
package com.cysanix.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class WobbleAnimator {
    private Animator animator;
    private float swingAmount = 4.0f;
    private float rotationOffset;
    private View view;

    public WobbleAnimator(View view) {
        this.rotationOffset = (view.getRotation() + 0.5f * this.swingAmount);
        // Before the view has been measured these pivots are 0, which is why animate sets them
        // again on every frame.
        view.setPivotY(0.5f * view.getMeasuredHeight());
        view.setPivotX(0.5f * view.getMeasuredWidth());
        this.view = view;
    }

    public void animate() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator = valueAnimator;
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                // Interpolates between rotationOffset and swingAmount and then subtracts half a
                // swing. At fraction 0 this gives rotationOffset - 2, and at fraction 1 it gives
                // +2.
                float rotation = fraction * swingAmount + (1.0f - fraction) * rotationOffset;
                view.setPivotY(0.5f * view.getMeasuredHeight());
                view.setPivotX(0.5f * view.getMeasuredWidth());
                view.setRotation(rotation - 0.5f * swingAmount);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationRepeat(Animator animation) {
                // Dropping the start offset after the first sweep makes later sweeps symmetric
                // around zero.
                rotationOffset = 0.0f;
            }
        });
        valueAnimator.start();
    }

    public void completeImmediately() {
        if (animator != null) {
            animator.cancel();
        }
        view.setRotation(0.0f);
    }
}
