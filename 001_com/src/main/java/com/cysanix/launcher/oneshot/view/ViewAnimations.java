/*
 * Static helpers start view animations: a vertical slide-and-fade that shows or hides a view,
 * alpha fades, horizontal slides, rotations about the centre, and a scale-and-fade. Each call
 * builds a fresh Animation and starts it on the view. Only the vertical helper changes visibility
 * when the animation ends, and only when the caller passes no listener.
 */
package com.cysanix.launcher.oneshot.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.cysanix.launcher.oneshot.ui.AnimationListenerAdapter;

public class ViewAnimations {

    public static final int DURATION_ANIM = 250;

    public static final int DURATION_HORIZONTAL_ANIM = 500;

    public static final int DURATION_VERTICAL_ANIM = 500;

    /**
     * Skips the call when asked to hide a view that is not visible, so hiding twice does not
     * replay the slide. The 500 ms matches DURATION_VERTICAL_ANIM.
     */
    public static void switchVerticalAnimation(final View view, final boolean shown) {
        if (view.getVisibility() == View.VISIBLE || shown) {
            switchVerticalAnimation(view, shown, 500, null);
        }
    }

    public static void switchVerticalAnimation(final View view, final boolean shown, final Animation.AnimationListener listener) {
        if (view.getVisibility() == View.VISIBLE || shown) {
            switchVerticalAnimation(view, shown, 500, listener);
        }
    }

    /**
     * Slides by the parent's height. With an 800 px parent, showing moves the view from 800 to 0
     * while it fades in, and hiding moves it from 0 to 800 while it fades out. The parent must be
     * a View for the cast.
     */
    public static void switchVerticalAnimation(final View view, final boolean shown, final long duration, final Animation.AnimationListener listener) {
        View parent = (View)view.getParent();
        int height = parent.getHeight();
        TranslateAnimation translate = new TranslateAnimation(0, 0, shown ? height : 0, shown ? 0 : height);
        AlphaAnimation alpha = new AlphaAnimation(shown ? 0.0f : 1.0f, shown ? 1.0f : 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);

        animationSet.setDuration(duration);

        animationSet.setZAdjustment(shown ? Animation.ZORDER_TOP : Animation.ZORDER_BOTTOM);
        // The default listener sets VISIBLE or GONE when the animation ends. A caller's own
        // listener replaces it, so that caller must set the final visibility itself.
        animationSet.setAnimationListener(null == listener ? new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        } : listener);
        // The view is made visible first so that a hidden view is drawn while it slides in.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);
    }

    public static void startAlphaAnimation(final View target, float fromAlpha, float toAlpha) {
        startAlphaAnimation(target, fromAlpha, toAlpha, null);
    }

    public static void startAlphaAnimation(final View target, float fromAlpha, float toAlpha, final Animation.AnimationListener listener) {
        final Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(DURATION_HORIZONTAL_ANIM);
        // Fill after keeps the end alpha once the 500 ms fade finishes.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);
        target.startAnimation(alphaAnimation);
    }

    /**
     * Each x is taken relative to the parent when it is 0 and relative to the view's own width
     * otherwise; 0 means no offset either way. For example, 1f to 0f slides the view from one own
     * width to the right back into place. Because 0 is not above 0, that call also disables the
     * view and sets it GONE before the animation starts.
     */
    public static void translateAnimView(View view, float animStartX, float animEndX, boolean setClickable) {
        if (view != null) {
            Animation translateAnim = new TranslateAnimation(

                    animStartX == 0f ? TranslateAnimation.RELATIVE_TO_PARENT : TranslateAnimation.RELATIVE_TO_SELF,
                    animStartX,
                    animEndX == 0f ? TranslateAnimation.RELATIVE_TO_PARENT : TranslateAnimation.RELATIVE_TO_SELF,
                    animEndX,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f
            );

            translateAnim.setDuration(DURATION_ANIM);
            translateAnim.setInterpolator(new DecelerateInterpolator());
            translateAnim.setFillAfter(true);


            view.setEnabled(animEndX > 0f);
            view.setClickable(setClickable);
            view.setVisibility(animEndX > 0f ? View.VISIBLE : View.GONE);

            view.startAnimation(translateAnim);
        }
    }

    public static void rotateAnimView(View view, float animStartX, float animEndX) {
        rotateAnimView(view, animStartX, animEndX, DURATION_HORIZONTAL_ANIM, true, null);
    }

    public static void rotateAnimView(View view, float animStartX, float animEndX, int durationMillis) {
        rotateAnimView(view, animStartX, animEndX, durationMillis, true, null);
    }

    /**
     * Angles are in degrees and the pivot is the view's centre. The shorter overloads use 500 ms
     * and keep the final angle.
     */
    public static void rotateAnimView(View view, float animStartX, float animEndX, int durationMillis, boolean setFillAfter, Animation.AnimationListener listener) {
        if (view != null) {
            RotateAnimation rotateAnim = new RotateAnimation(
                    animStartX,
                    animEndX,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f
            );

            rotateAnim.setDuration(durationMillis);
            rotateAnim.setFillAfter(setFillAfter);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            rotateAnim.setAnimationListener(listener);

            view.startAnimation(rotateAnim);
        }
    }

    public static void scaleAnimView(View view, final float amountToScale, final int duration) {
        scaleAnimView(view, amountToScale, duration, null);
    }

    public static void scaleAnimView(View view, final float amountToScale, final int duration, Animation.AnimationListener listener) {
        scaleAnimView(view, 1.0f, amountToScale, duration, listener);
    }

    /**
     * Scales both axes by the same factors about the centre while fading from opaque to
     * transparent; the set's duration applies to both. The two-value overloads start at 1.0, so 2f
     * grows the view to double size. Fill after is not set, so the view draws as before once the
     * animation ends.
     */
    public static void scaleAnimView(View view, float animStartX, float animEndX, int durationMillis, Animation.AnimationListener listener) {
        if (view != null) {
            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            Animation scaleAnim = new ScaleAnimation(
                    animStartX,
                    animEndX,
                    animStartX,
                    animEndX,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            );

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnim);
            animationSet.addAnimation(alpha);
            animationSet.setDuration(durationMillis);
            animationSet.setAnimationListener(listener);

            view.startAnimation(animationSet);
        }
    }
}
