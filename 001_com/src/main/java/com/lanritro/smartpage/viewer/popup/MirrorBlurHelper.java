/*
 * Fades a full-size overlay view, backed by a strongly blurred snapshot of the container, in and
 * out over that container. showMirrorBlur takes the snapshot, attaches the overlay and fades it
 * in. The hide methods fade it out and, at the end, detach the overlay and drop its background.
 * Blurred bitmaps are kept in a queue that clearResource recycles, and each new show calls
 * clearResource first. AnimationActivityTracker tracks running fades so that isMotionActivating
 * can report whether one is in progress.
 */
package com.lanritro.smartpage.viewer.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.widget.AnimationActivityTracker;
import com.lanritro.smartpage.viewer.widget.SimpleAnimationListener;
import com.lanritro.smartpage.viewer.widget.blur.BlurHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MirrorBlurHelper {
    /**
     * Fade length in milliseconds; the fast hide uses half, so 400 gives 200.
     */
    private final int animationDuration;

    private Context context;
    private ViewGroup container;
    private View overlayView;

    /**
     * Bitmap currently set as the overlay background; it is also queued in bitmapPool.
     */
    private Bitmap blurBitmap;

    private ConcurrentLinkedQueue<Bitmap> bitmapPool = new ConcurrentLinkedQueue<Bitmap>();
    final private AnimationActivityTracker animationGate = new AnimationActivityTracker();

    public MirrorBlurHelper(Context context, ViewGroup container) {
        this.animationDuration = 400;
        this.context = context;
        this.container = container;

        initOverlay();
    }

    private void initOverlay() {
        this.overlayView = new View(context);
        // MATCH_PARENT on both axes so the overlay covers the whole container it is added to.
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMirrorBlur() {
        // While the overlay is attached its background is still drawn, so its bitmap is kept;
        // otherwise bitmaps from earlier shows are recycled before a new snapshot is taken.
        if (ViewUtils.isAttached(overlayView)) {
            return;
        }
        // clearResource must run before applyBlurBackground, otherwise the new snapshot would be
        // recycled too, since it joins the pool and becomes blurBitmap.
        clearResource();
        // The snapshot is taken while the overlay is not yet a child of the container.
        applyBlurBackground();
        container.addView(overlayView);

        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(animationDuration);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animationGate.remove();
            }
        });

        // This add and the remove in onAnimationEnd bracket the fade-in, so isMotionActivating
        // reports it while it runs.
        animationGate.add();
        overlayView.startAnimation(animation);
    }

    public void hideMirrorBlur() {
        hideAnimated(false);
    }

    public void hideMirrorBlurFastly() {
        hideAnimated(true);
    }

    private void hideAnimated(boolean isFastly) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(isFastly ? animationDuration / 2 : animationDuration);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the background drops the drawable's hold on the blurred bitmap; the
                // bitmap itself stays in bitmapPool until the next clearResource.
                overlayView.setBackgroundDrawable(null);
                container.removeView(overlayView);
                animationGate.clear();
            }
        });

        animationGate.add();
        overlayView.startAnimation(animation);
    }

    private void applyBlurBackground() {
        blurBitmap = BlurHelper.blurStrongly(container);
        if (blurBitmap != null) {
            overlayView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
            // The contains check keeps the same bitmap from being queued twice.
            if (!bitmapPool.contains(blurBitmap)) {
                bitmapPool.add(blurBitmap);
            }
        }
    }

    public boolean isMotionActivating() {
        return animationGate.isAnimationActivating();
    }

    /**
     * Polls only as many items as the queue held at the start, so bitmaps added during the loop
     * wait for a later call. With an empty queue the loop body never runs, so blurBitmap is not
     * recycled either.
     */
    public void clearResource() {
        int bitmapCount = bitmapPool.size();
        for (int i = 0; i < bitmapCount; i++) {
            final Bitmap bitmap = bitmapPool.poll();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
            }
        }
    }
}
