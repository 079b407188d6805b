/*
 * Animates a view's layout width and a GradientDrawable's corner radius together over one
 * duration. Callers set the widths, radii, duration and listener through the setters and then call
 * start(). Each start() builds a fresh AnimatorSet, and stop() cancels the most recent one. The
 * listener is told only when the set ends without being cancelled.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

class ResizeAnimator {

    /**
     * Durations are in milliseconds; DURATION_INSTANT makes the set jump straight to the end
     * values.
     */
    public static final int DURATION_NORMAL = 400;
    public static final int DURATION_INSTANT = 0;

    private StrokedDrawable strokedDrawable;
    private View view;
    private int fromWidth;
    private int toWidth;
    private float fromCornerRadius;
    private float toCornerRadius;
    private int duration;
    private ResizeEndListener listener;
    private AnimatorSet animatorSet;

    interface ResizeEndListener {
        public void onAnimationEnd();
    }

    public ResizeAnimator(View v, StrokedDrawable originalDrawable) {
        view = v;
        this.strokedDrawable = originalDrawable;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public void setListener(ResizeEndListener listener) {
        this.listener = listener;
    }

    public void setFromWidth(int fromWidth) {
        this.fromWidth = fromWidth;
    }

    public void setToWidth(int toWidth) {
        this.toWidth = toWidth;
    }

    public void setFromCornerRadius(float fromCornerRadius) {
        this.fromCornerRadius = fromCornerRadius;
    }

    public void setToCornerRadius(float toCornerRadius) {
        this.toCornerRadius = toCornerRadius;
    }

    public void start() {
        // With no drawable there is nothing for the corner animator to target, so nothing runs and
        // the listener is not called.
        if (strokedDrawable == null) return;

        ValueAnimator sizeChangeAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        final GradientDrawable gradientDrawable = strokedDrawable.getGradientDrawable();
        sizeChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated width into the view's LayoutParams and reapplies
                // them so the parent lays the view out again.
                final Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = value.intValue();
                view.setLayoutParams(params);
            }
        });

        // ObjectAnimator finds GradientDrawable.setCornerRadius by the property name
        // "cornerRadius", so the string must match that setter.
        ObjectAnimator cornerAnimator = ObjectAnimator.ofFloat(gradientDrawable, "cornerRadius", fromCornerRadius, toCornerRadius);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.playTogether(sizeChangeAnimator, cornerAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {

            // Android calls onAnimationCancel before onAnimationEnd on cancel; this flag stops the
            // end callback in that case.
            private boolean cancelled;

            public void onAnimationStart(Animator arg0) {
                // Reset on each start so a cancelled earlier run does not suppress a later one.
                cancelled = false;
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                if (listener != null && !cancelled) {
                    listener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator arg0) {
                cancelled = true;
            }
        });
        animatorSet.start();
    }

    /**
     * 진행 중인 리사이즈 애니메이션을 취소합니다.
     */
    public void stop() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
