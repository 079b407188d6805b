/*
 * Overlays a blurred snapshot of a parent ViewGroup on top of that parent, with optional fades.
 * showMirrorBlur captures the parent once, sets the snapshot as the background of a single
 * reusable full-size View and appends it; hideMirrorBlur clears the background, removes the view
 * and then runs the caller's action. An AnimationActivityTracker counts fades as they start and
 * end, and isMotionActivating reports from it so callers can tell whether a fade is still running.
 */
package com.cysanix.launcher.cardui.smartpage.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.widget.AnimationActivityTracker;
import com.lanritro.smartpage.viewer.widget.blur.BlurHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MirrorBlurView {

    private ViewGroup parent;
    private View blurView;
    private final boolean enabled = false;
    private Bitmap blurBitmap;
    /**
     * Milliseconds; the fade-in uses all 380, the fade-out half of it (190).
     */
    private final int fadeDuration = 380;
    private Context context;
    private ConcurrentLinkedQueue<Bitmap> bitmapCache = new ConcurrentLinkedQueue<Bitmap>();

    private interface Action {
        void doAction();
    }

    /**
     * Incremented when a fade starts; the fade-in end decrements it and the fade-out end clears
     * it.
     */
    private AnimationActivityTracker animationCounter = new AnimationActivityTracker();

    public MirrorBlurView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.initView();
    }

    private void initView() {
        this.blurView = new View(this.context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.blurView.setLayoutParams(params);
    }

    /**
     * The attached check makes repeated calls harmless: while the view is in a parent, no new
     * capture or second add happens.
     */
    public void showMirrorBlur(boolean usingAnimation) {
        this.clearResource();

        if (!ViewUtils.isAttached(this.blurView)) {
            // Capturing before addView keeps the blur view out of its own snapshot.
            this.captureBlur();

            this.parent.addView(this.blurView);

            if (usingAnimation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(this.fadeDuration);
                alphaAnimation.setAnimationListener(new ActionAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationCounter.remove();
                    }
                });
                this.animationCounter.add();
                this.blurView.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * The caller's action runs only after the view is detached, either at the end of the fade-out
     * or at once when no animation is used.
     */
    public void hideMirrorBlur(BlurEffecter.Action action, boolean usingAnimation) {
        Action removeAction = new Action() {
            @Override
            public void doAction() {
                // Dropping the background releases the drawable holding the snapshot before the
                // view leaves the parent.
                blurView.setBackgroundDrawable(null);
                parent.removeView(blurView);
                if (action != null) {
                    action.doAction();
                }
            }
        };
        if (usingAnimation) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(fadeDuration / 2);
            alphaAnimation.setAnimationListener(new ActionAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    removeAction.doAction();
                    // Uses clear() rather than remove(), unlike the fade-in listener.
                    animationCounter.clear();
                }
            });
            this.animationCounter.add();
            this.blurView.startAnimation(alphaAnimation);
        } else {
            removeAction.doAction();
        }
    }

    private void captureBlur() {
        try {
            // Reset first so that if the capture throws OutOfMemoryError, blurBitmap stays null
            // and the background below is not replaced.
            this.blurBitmap = null;
            blurBitmap = BlurHelper.blurStrongly(this.parent);
        } catch (OutOfMemoryError error) {
            // Without memory for the snapshot, the blur view stays plain.
            Log.w("MirrorBlurView", "no memory to blur", error);
        }
        if (this.blurBitmap != null) {
            this.blurView.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), blurBitmap));
        }
    }

    public boolean isMotionActivating() {
        return this.animationCounter.isAnimationActivating();
    }

    public void clearResource() {
    }
}
