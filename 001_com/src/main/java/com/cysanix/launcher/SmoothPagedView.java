/*
 * Adds an optional second scrolling style on top of PagedView, chosen by the value getScrollMode
 * returns when initScroller runs. In mode 1 every override hands straight back to PagedView. In
 * any other mode, page snaps go through animateToPage, which clamps the page, derives a duration
 * from the page distance and drives SettleInterpolator. In those modes computeScroll also eases
 * the view toward the finger during a drag. Only mode 0 builds the interpolator, and animateToPage
 * depends on it.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public abstract class SmoothPagedView extends PagedView {
    private Interpolator settleInterpolator;
    private float settleVelocity;
    private float velocityFactor;
    int scrollMode;

    /**
     * Negative constant, 0.016 / ln 0.75 (about -0.0556). computeScroll divides by it so that each
     * 16 ms of elapsed time multiplies ekt by 0.75.
     */
    private final static float asymptoticFlickVelocity = (float) (0.016
        / Math.log(0.75));

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        usePagingTouchSlop = false;
        // Deferred scroll updates are on for every mode except 1.
        deferScrollUpdate = scrollMode != 1;
    }

    // Scroll mode 1 keeps the default paging behaviour of PagedView
    protected int getScrollMode() {
        return 1;
    }

    @Override
    protected void initScroller() {
        super.initScroller();
        // The mode is read once here, and the snap and scroll overrides branch on this cached
        // value.
        scrollMode = getScrollMode();
        // Mode 0 sets settle velocity 2500 and factor 0.4, which animateToPage uses when a
        // velocity is given, and makes the settle interpolator the scroller default.
        if (scrollMode == 0) {
            settleVelocity = 2500f;
            velocityFactor = 0.4f;
            settleInterpolator = new SettleInterpolator();
            setDefaultInterpolator(settleInterpolator);
        }
    }

    @Override
    protected void snapToNearestPage() {
        if (scrollMode != 1) {
            final int whichPage = getPageNearestToCenterOfScreen();
            // Snaps with velocity 0 in the custom modes, so the duration comes from page distance
            // alone.
            snapToPage(whichPage, 0);
        } else {
            super.snapToNearestPage();
        }
    }

    @Override
    protected void snapToPage(int whichPage, int velocity) {
        if (scrollMode != 1) {
            // The passed velocity is dropped and replaced by 0, with overshoot enabled.
            animateToPage(whichPage, 0, true);
        } else
            super.snapToPage(whichPage, velocity);
    }

    private void animateToPage(int whichPage, int velocity, boolean animate) {
        // Clamps to the valid range: with 5 children, page 9 becomes 4 and -2 becomes 0. numPages
        // is at least 1, so a snap back to the current page still uses the one-page timing.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int numPages = Math.max(1, Math.abs(whichPage - currentPage));
        final int delta = (getScrollForPage(whichPage)) - unboundedScrollX;

        // Example: going from page 1 to page 4, numPages 3 gives 400 ms, then 500 ms once the
        // zero-velocity 100 ms is added.
        int duration = (numPages + 1) * 100;

        // A running animation is stopped so the new one starts from the current scroll position
        // instead of finishing the old target.
        if (!scroller.isFinished())
            scroller.abortAnimation();
        // The settle interpolator exists only when initScroller ran in mode 0. Animating picks an
        // overshoot scaled to the page count; otherwise there is none.
        if (animate)
            ((SettleInterpolator) settleInterpolator).setDistance(numPages);
        else
            ((SettleInterpolator) settleInterpolator).disableSettle();

        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With velocity 2500 and a 400 ms base, 400 / (2500 / 2500) * 0.4 adds 160 ms for 560
            // ms; faster flings add less.
            duration += (duration / (velocity / settleVelocity)) * velocityFactor;
        } else {
            duration += 100;
        }
        snapToPageWithDuration(whichPage, delta, duration);
    }

    @Override
    protected void scrollToPage(int whichPage) {
        if (scrollMode != 1) {
            // Same animation, but the settle is disabled, so there is no overshoot.
            animateToPage(whichPage, 0, false);
        } else {
            super.scrollToPage(whichPage);
        }
    }

    @Override
    public void computeScroll() {
        if (scrollMode == 1)
            super.computeScroll();
        else {
            // Does nothing while computeScrollHelper reports scroller work, or when no drag is in
            // progress.
            if (computeScrollHelper() || touchState != TOUCH_STATE_SCROLLING)
                return;
            // exponentially eases the scroll position toward the touch position
            float dt = System.nanoTime() / 1000000000f;
            // ekt equals 0.75 raised to (elapsed / 0.016). After 16 ms it is 0.75, so a 100 px gap
            // moves the scroll by 75 px.
            float ekt = (float) Math.exp((dt - smoothingTime)
                / asymptoticFlickVelocity);
            float dx = touchX - unboundedScrollX;
            scrollTo(Math.round(dx * ekt + unboundedScrollX), getScrollY());
            // Stores this frame's time so the next call measures only the time since now.
            smoothingTime = dt;
            // Keeps requesting frames until the remaining gap is within one pixel.
            if (dx > 1 || dx < -1)
                invalidate();
        }
    }

    /**
     * Ease-out curve built from a shifted cubic: it is 0 at input 0 and 1 at input 1, and rises
     * above 1 in between when tension is positive.
     */
    public static class SettleInterpolator implements Interpolator {
        private float tension = 1.3f;

        /**
         * Two pages give tension 0.65, so longer snaps overshoot less. A zero or negative distance
         * keeps 1.3.
         */
        public void setDistance(int distance) {
            // if distance is positive adjust the overshoot
            tension = distance > 0 ? 1.3f / distance : 1.3f;
        }

        public void disableSettle() {
            // With tension 0 the curve is (t-1)^3 + 1, a plain ease-out that never passes 1.
            tension = 0;
        }

        @Override
        public float getInterpolation(float input) {
            // _o(t) = t * t * ((tension + 1) * t + tension)
            // o(t) = _o(t - 1) + 1
            input = (input - 1.0f);
            return input * input * ((tension + 1) * input + tension) + 1.0f;
        }
    }

}
