/*
 * Supplies empty start and repeat callbacks, so subclasses of this abstract listener only need to
 * implement onAnimationEnd.
 */
package com.cysanix.launcher.oneshot.ui;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
