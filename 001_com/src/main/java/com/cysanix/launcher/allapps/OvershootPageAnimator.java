/*
 * Scales page cells from zero to full size with an overshoot, staggering their start times.
 * preparePage fills offsets with one multiplier per child index. setupAnimation then turns that
 * multiplier into a start delay and returns the time at which that child's animation ends.
 * preparePage has to run first, because an empty offsets list makes the index lookup throw.
 */
package com.cysanix.launcher.allapps;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.Random;

abstract class OvershootPageAnimator extends PageAnimator {

    private Random random = new Random();

    private ArrayList<Integer> offsets = new ArrayList<Integer>();
    private Interpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * The offset is the index of the first cell in the child's row, so a whole row starts
     * together. With 4 columns, index 5 is in row 1 and gets offset 4.
     */
    protected void prepareGridOffsets(int childCount, int columnCount, int updatedColumnCount) {
        offsets = new ArrayList<Integer>();
        int row = 0;
        for (int i = 0; i < childCount; i++) {
            row = i / columnCount;
            offsets.add(row * columnCount);
        }
    }

    /**
     * The offset depends only on the child's column, so a whole column starts together. With 4
     * columns, index 5 is in column 1 and gets offset 4.
     */
    protected void prepareArrangeOffsets(int childCount, int columnCount, int updatedColumnCount) {
        offsets = new ArrayList<Integer>();
        int col = 0;
        for (int i = 0; i < childCount; i++) {
            col = i % columnCount;
            offsets.add(col * columnCount);
        }
    }

    @Override
    public int setupAnimation(final View v, int index, int duration) {
        final int offset = duration / 10;
        // Each offset step is a tenth of the duration. An index past the prepared children reuses
        // the last offset. For example, duration 300 gives a 30 ms step, so offset 4 means a 120
        // ms delay and a return value of 420.
        final int delay = offsets.get(Math.min(index, offsets.size() - 1)) * offset;
        // The cell is hidden at once by scaling it to zero. If its tree observer is no longer
        // alive, it stays that way and only the planned end time is returned.
        v.setScaleX(0.0f);
        v.setScaleY(0.0f);
        if (!v.getViewTreeObserver().isAlive()) {
            return delay + duration;
        }
        final int animationDuration = duration;
        // The pivot needs the laid-out width and height, so the animation starts from a global
        // layout listener that removes itself on its first call.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (v.getViewTreeObserver().isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
                v.setPivotX(v.getWidth() / 2f);
                v.setPivotY(v.getHeight() / 2f);
                v.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setStartDelay(delay)
                        .setDuration(animationDuration)
                        .setInterpolator(overshootInterpolator)
                        .setListener(new InvalidateOnEndListener((View) v.getParent()))
                        .start();
            }
        });
        return delay + animationDuration;
    }
}
