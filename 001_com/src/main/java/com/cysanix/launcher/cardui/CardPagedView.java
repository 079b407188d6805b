/*
 * Lays its children side by side one view width apart and moves between them by scrolling itself
 * sideways. onInterceptTouchEvent and determineScrollingStart decide when a horizontal drag
 * begins, onTouchEvent scrolls by the finger's movement, and a release picks the previous, next or
 * nearest page. snapToPage starts a Scroller animation toward mNextPage, and computeScroll drives
 * it frame by frame, then moves mNextPage into mCurrentPage and tells the listener the pages are
 * at rest. mTouchState (0 at rest, 1 dragging), mNextPage and switchState are shared across these
 * steps, so each must be kept up to date.
 */
package com.cysanix.launcher.cardui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A row of full-size pages scrolled sideways, for the card layers beside home. A drag moves the
 * pages and a release snaps to one; the page switch listener hears when the pages start moving
 * (state 1) and when they come to rest (state 0). With wrap mode on, the pages may be dragged past
 * either end, and snapping past an end lands on the page at the other end.
 */
public abstract class CardPagedView extends ViewGroup {

    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex, int state);
    }

    protected static final int INVALID_PAGE = -1;
    protected static final int INVALID_POINTER = -1;
    /**
     * Milliseconds, as passed to Scroller.startScroll.
     */
    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    /**
     * Pixels per second, the same unit as the velocity computed on release with units of 1000.
     */
    private static final int MIN_SNAP_VELOCITY = 1500;

    protected int mCurrentPage;
    /**
     * The target of a running snap; computeScroll resets it to INVALID_PAGE once the snap is done.
     */
    protected int mNextPage = INVALID_PAGE;
    protected Scroller mScroller;
    protected VelocityTracker mVelocityTracker;

    /**
     * 0 while nothing is dragged, 1 while a drag moves the pages or a touch has caught them still
     * settling.
     */
    protected int mTouchState = 0;
    protected boolean mTouchDown;
    protected int mTouchSlop;
    protected int mMinFlingVelocity;
    protected int mMaxFlingVelocity;
    protected int mActivePointerId = INVALID_POINTER;

    protected float mDownMotionX;
    protected float mDownMotionY;
    protected float mLastMotionX;
    protected float mLastMotionY;
    /**
     * The fraction of a pixel that the integer scrollBy dropped, added back on the next move so
     * that slow drags do not lose distance.
     */
    protected float mLastMotionXRemainder;
    protected float mLastMotionYRemainder;
    /**
     * The sum of absolute sideways movement in this gesture; a release only counts as a fling once
     * it is over 5 pixels.
     */
    protected float mTotalMotionX;
    protected float mTotalMotionY;
    protected float mAccumulatedScrollX;
    protected float mLastMoveTime;

    /** A touch this close to a display edge starts an edge gesture (0: none). */
    protected int mEdgeMargin = 0;
    /**
     * Right and bottom bounds for hitsHorizontalEdge and hitsVerticalEdge; they matter only when
     * mEdgeMargin is above 0.
     */
    protected int mEdgeLimitX;
    protected int mEdgeLimitY;

    /**
     * The scroll at which the last page is shown, set in onLayout; scrollTo keeps the scroll
     * between 0 and this when neither wrapping nor over-scroll applies.
     */
    protected int mMaxScrollX;
    protected boolean mDeferScrollUpdate = false;

    protected boolean mHostsSubPages = false;
    protected boolean mFadeAdjacentPages = true;
    protected boolean mAllowOverScrollEdges = false;
    protected boolean mShowScrollIndicator = true;
    protected boolean mEnableLongPress = true;
    protected boolean mInterceptChildScroll = false;

    private boolean wrapMode;
    private PageSwitchListener pageSwitchListener;
    /** The last state told to the page switch listener. */
    private int switchState = 0;

    public CardPagedView(Context context) {
        this(context, null);
    }

    public CardPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The interpolator makes snaps ease out. Slop and fling thresholds come from
     * ViewConfiguration, scaled for screen density.
     */
    public CardPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public abstract void syncPages();

    public abstract void syncPageItems(int page, boolean immediate);

    public void setPageSwitchListener(PageSwitchListener listener) {
        pageSwitchListener = listener;
    }

    public void setWrapMode(boolean wrap) {
        wrapMode = wrap;
    }

    /** Wrapping needs wrap mode and more than one page. */
    protected boolean isPossibleWrap() {
        return wrapMode && getChildCount() > 1;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * getPageAt returns null for an index with no child, and then the view's own width is used
     * instead.
     */
    protected int getPageWidth(View page) {
        return page != null ? page.getMeasuredWidth() : getMeasuredWidth();
    }

    /**
     * Pages sit one full measured width apart, padding included; for example, with a width of 1080
     * page 2 starts at 2160.
     */
    public int getChildOffset(int index) {
        int width = getMeasuredWidth();
        return index * width;
    }

    /** The left of a page within the view when it is the page shown. */
    public int getRelativeChildOffset(int index) {
        return getPaddingLeft();
    }

    /**
     * Jumps with no animation, clamping the index to the existing pages. The rest notice is only
     * sent when no drag is under way.
     */
    public void setCurrentPage(int page) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            return;
        }
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        mNextPage = INVALID_PAGE;
        scrollTo(getChildOffset(mCurrentPage), 0);
        if (mTouchState == 0) {
            notifyPageScrollEnd();
        }
        invalidate();
    }

    /** Called when the page at rest changes. */
    protected void onPageIndexChanged(int page) {
    }

    /** Tells the listener that the pages start moving, away from page. */
    protected void notifyPageScrollStart(int page, int state) {
        // Only a change of state reaches the listener, so each start and each rest is heard once.
        // For example, determineScrollingStart and the snap that follows both send 1, but only the
        // first is delivered.
        if (switchState != state) {
            switchState = state;
            if (pageSwitchListener != null) {
                pageSwitchListener.onPageSwitch(getPageAt(page), page, state);
            }
        }
    }

    private void notifyPageScrollEnd() {
        notifyPageScrollStart(mCurrentPage, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes in the specs are taken as given, whatever their mode. Each child is measured
        // at exactly the size left after padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i is placed at i times the width, plus the left padding.
            int left = getChildOffset(i) + getRelativeChildOffset(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        mMaxScrollX = getChildCount() > 0 ? getChildOffset(getChildCount() - 1) : 0;
        // The scroll is pinned back to the current page only when nothing is animating, pending or
        // being dragged, so a layout pass cannot make a moving page jump.
        if (mScroller.isFinished() && mNextPage == INVALID_PAGE && mTouchState == 0 && getChildCount() > 0) {
            mCurrentPage = Math.max(0, Math.min(mCurrentPage, getChildCount() - 1));
            scrollTo(getChildOffset(mCurrentPage), 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Past the ends only while wrapping is possible or over-scrolling is allowed.
        if (!isPossibleWrap() && !mAllowOverScrollEdges) {
            // For example, with a width of 1000 and three pages, mMaxScrollX is 2000, and a
            // request for 2300 scrolls to 2000.
            x = Math.max(0, Math.min(x, mMaxScrollX));
        }
        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and calls invalidate to ask for
        // another frame. Once it is done, the pending page is committed.
        if (mScroller.computeScrollOffset()) {
            if (getScrollX() != mScroller.getCurrX() || getScrollY() != mScroller.getCurrY()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            invalidate();
        } else if (mNextPage != INVALID_PAGE) {
            int count = getChildCount();
            int page = mNextPage;
            mNextPage = INVALID_PAGE;
            // Past an end: the page at the other end is shown.
            if (page < 0) {
                page = count - 1;
                scrollTo(getChildOffset(page), 0);
            } else if (page >= count) {
                page = 0;
                scrollTo(0, 0);
            }
            boolean changed = page != mCurrentPage;
            mCurrentPage = page;
            if (changed) {
                onPageIndexChanged(page);
            }
            // During a drag the listener is not told about rest; the next release sends it.
            if (mTouchState == 0) {
                notifyPageScrollEnd();
            }
        }
    }

    protected int getPageNearestToCenterOfScreen() {
        int width = getMeasuredWidth();
        if (width == 0) {
            return mCurrentPage;
        }
        // Rounds the scroll in page widths. With a width of 1000, a scroll of 1499 gives page 1
        // and 1500 gives page 2; the result is then clamped to existing pages.
        int page = Math.round(getScrollX() / (float) width);
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen(), PAGE_SNAP_ANIMATION_DURATION);
    }

    /**
     * velocity is in pixels per second, and only its size matters here. Below MIN_SNAP_VELOCITY
     * the usual 550 ms is used.
     */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        if (Math.abs(velocity) < MIN_SNAP_VELOCITY) {
            snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
            return;
        }
        // A fast fling settles sooner, but never under a third of the usual time.
        int duration = Math.max(PAGE_SNAP_ANIMATION_DURATION / 3,
                Math.round(PAGE_SNAP_ANIMATION_DURATION * MIN_SNAP_VELOCITY / (float) Math.abs(velocity)));
        snapToPage(whichPage, duration);
    }

    public void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    public void snapToPage(int whichPage, int duration) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Without wrapping the target is kept on an existing page; with wrapping it may be one
        // step past either end.
        if (!isPossibleWrap()) {
            whichPage = Math.max(0, Math.min(whichPage, count - 1));
        } else {
            whichPage = Math.max(-1, Math.min(whichPage, count));
        }
        // The start notice names the page being left, because mCurrentPage changes only when
        // computeScroll ends the snap.
        notifyPageScrollStart(mCurrentPage, 1);
        mNextPage = whichPage;
        // The animation starts from the current scroll, so a snap taken over mid-flight goes on
        // from where the pages are. For example, a scroll of 1300 toward page 2 at width 1000
        // gives a delta of 700.
        int delta = getChildOffset(whichPage) - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    protected boolean hitsHorizontalEdge(float x, float y) {
        return mEdgeMargin > 0 && (x < mEdgeMargin || x > mEdgeLimitX);
    }

    protected boolean hitsVerticalEdge(float x, float y) {
        return mEdgeMargin > 0 && (y < mEdgeMargin || y > mEdgeLimitY);
    }

    /** Starts a drag once the finger moved sideways more than the touch slop. */
    protected void determineScrollingStart(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            return;
        }
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        // The finger's distance is measured from mLastMotionX, which is not moved until a drag
        // starts, so in effect it is the distance from the touch-down point.
        float xDiff = Math.abs(x - mLastMotionX);
        float yDiff = Math.abs(y - mLastMotionY);
        // A mostly vertical movement never starts a drag here, however far it goes.
        if (xDiff > mTouchSlop && xDiff > yDiff) {
            mTouchState = 1;
            mTotalMotionX += Math.abs(mLastMotionX - x);
            // Starting from the current x means the slop distance itself is not scrolled; the
            // first scrollBy counts from this point.
            mLastMotionX = x;
            mLastMotionXRemainder = 0;
            notifyPageScrollStart(mCurrentPage, 1);
            cancelLongPress();
        }
    }

    /** A touch caught the settling pages: the drag goes on from here. */
    protected void continueDragging() {
        mTouchState = 1;
        notifyPageScrollStart(mCurrentPage, 1);
    }

    /** A release without a drag. */
    protected void handleTapUp(MotionEvent ev) {
    }

    protected void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    protected void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    protected void onSecondaryPointerUp(MotionEvent ev) {
        // When the tracked finger lifts, tracking moves to the other of the first two pointers.
        // The down point is reset so the release's drag distance is measured from the new finger.
        // Velocity samples are cleared because they mix both fingers.
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = mDownMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mLastMotionXRemainder = 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /** The index of a pointer other than excludedId, or fallback when there is none. */
    protected int findAlternatePointerIndex(MotionEvent ev, int excludedId, int fallback) {
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (ev.getPointerId(i) != excludedId) {
                return i;
            }
        }
        return fallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With one page or none there is nothing to page through, so touches are left to the
        // children.
        if (getChildCount() <= 1) {
            return false;
        }
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = mLastMotionY = ev.getY();
                mTotalMotionX = 0;
                mActivePointerId = ev.getPointerId(0);
                // A touch that lands while a snap is still animating counts as dragging right
                // away, so this view takes the gesture from its children.
                mTouchState = mScroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == 0) {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = 0;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // True steals the rest of the gesture, so onTouchEvent handles it from then on.
        return mTouchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 1) {
            return super.onTouchEvent(ev);
        }
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the animation leaves the pages where the finger caught them.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                if (mTouchState == 1) {
                    continueDragging();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == 1) {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    float x = ev.getX(pointerIndex);
                    // Moving the finger left gives a positive delta, which scrolls toward the next
                    // page. For example, last x 100 with remainder 0.4 and new x 98.2 gives 2.2,
                    // so the view scrolls 2 pixels and keeps 0.2.
                    float deltaX = mLastMotionX + mLastMotionXRemainder - x;
                    mTotalMotionX += Math.abs(deltaX);
                    // Moves under one pixel are not applied and mLastMotionX stays put, so they
                    // add up until they reach a whole pixel.
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollBy((int) deltaX, 0);
                        mLastMotionX = x;
                        mLastMotionXRemainder = deltaX - (int) deltaX;
                    }
                } else {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == 1) {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    float x = pointerIndex != -1 ? ev.getX(pointerIndex) : ev.getX();
                    // The velocity is in pixels per second, capped at the system maximum fling
                    // speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                    int deltaX = (int) (x - mDownMotionX);
                    // A drag counts as moved when it goes past 40% of the current page's width;
                    // for example, more than 400 pixels on a page 1000 wide.
                    boolean moved = Math.abs(deltaX) > getPageWidth(getPageAt(mCurrentPage)) * 0.4f;
                    boolean fling = mTotalMotionX > 5.0f && Math.abs(velocity) > mMinFlingVelocity;
                    // The state is reset before snapping so that computeScroll sends the rest
                    // notice when the snap ends.
                    mTouchState = 0;
                    // A fling decides the direction even against the drag. For example, dragging
                    // 450 pixels right and then flicking left goes to the next page. When there is
                    // neither a fling nor enough movement, the pages return to the nearest page.
                    if ((moved && deltaX > 0 && !fling) || (fling && velocity > 0)) {
                        snapToPageWithVelocity(mCurrentPage - 1, velocity);
                    } else if ((moved && deltaX < 0 && !fling) || (fling && velocity < 0)) {
                        snapToPageWithVelocity(mCurrentPage + 1, velocity);
                    } else {
                        snapToDestination();
                    }
                } else {
                    handleTapUp(ev);
                }
                mTouchState = 0;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles on the nearest page rather than staying between pages.
                if (mTouchState == 1) {
                    mTouchState = 0;
                    snapToDestination();
                }
                mTouchState = 0;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // The gesture is always taken here, so its later events keep coming to this view.
        return true;
    }
}
