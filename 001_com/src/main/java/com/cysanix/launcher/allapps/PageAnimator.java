/*
 * Base for page animators. A caller calls preparePage once with the page's counts, then
 * setupAnimation for each child by index. setupAnimation returns the milliseconds until that child
 * finishes. The two nested animators differ only in how start delays are grouped: by column for an
 * arrangement change, and by row for a grid change.
 */
package com.cysanix.launcher.allapps;

import android.view.View;

public abstract class PageAnimator {

    /**
     * Tags for which kind of page change is being animated.
     */
    public static final int ANIMATION_TYPE_NONE = 0;
    public static final int ANIMATION_TYPE_ARRANGE_CHANGE = 1;
    public static final int ANIMATION_TYPE_GRID_CHANGE = 2;

    public abstract int setupAnimation(View v, int index, int duration);

    public abstract void preparePage(int childCount, int columnCount, int updatedColumnCount);

    public static class ArrangeChangeAnimator extends OvershootPageAnimator {

        @Override
        public void preparePage(int childCount, int columnCount, int updatedColumnCount) {
            super.prepareArrangeOffsets(childCount, columnCount, updatedColumnCount);
        }
    }

    public static class GridChangeAnimator extends OvershootPageAnimator {

        @Override
        public void preparePage(int childCount, int columnCount, int updatedColumnCount) {
            super.prepareGridOffsets(childCount, columnCount, updatedColumnCount);
        }
    }

}
