/*
 * Redraws a view once an animation ends. OvershootPageAnimator passes each animated cell's parent
 * so the parent repaints after the scale-in finishes.
 */
package com.cysanix.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class InvalidateOnEndListener extends AnimatorListenerAdapter {

    private View view;

    public InvalidateOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.invalidate();
    }
}
