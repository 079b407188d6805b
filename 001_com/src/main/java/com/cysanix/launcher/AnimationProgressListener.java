/*
 * Turns a ValueAnimator's Float value into a callback that receives both progress and one minus
 * progress.
 */
package com.cysanix.launcher;

import android.animation.ValueAnimator;

/**
 * @brief [UI/UX] 애니메이션 리스너 클래스
 */
abstract class AnimationProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public void onAnimationUpdate(ValueAnimator animation) {
        final float progress = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1f - progress, progress);
    }

    abstract void onAnimationUpdate(float inverseProgress, float progress);
}
