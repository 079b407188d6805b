/*
 * Adapter for animation callbacks: subclasses must supply onAnimationEnd, while start, repeat and
 * the extra doAction hook do nothing.
 */
package com.cysanix.launcher.cardui.smartpage.blur;

import android.view.animation.Animation;

public abstract class ActionAnimationListener implements Animation.AnimationListener {

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void doAction() {
    }
}
