/*
 * Horizontal pager of card pages. A child can hand it an ongoing drag: startContainerScroll marks
 * the handoff, and the next MOVE seen in onInterceptTouchEvent switches mTouchState to 1 so that
 * onTouchEvent drives the scroll. When the pager can wrap, the first and last pages clamp or
 * release the scroll depending on atWrapEdge, and the release on ACTION_UP picks the next page.
 * Every scroll position is passed first to an optional BlurEffecter and to the Launcher activity,
 * then applied. Window insets are copied to InsetsAware children. The touch methods share
 * mTouchState, where 0 is idle, 1 is dragging and 2 or 3 are edge hits, along with the handoff
 * flags.
 */
package com.cysanix.launcher.cardui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.cysanix.launcher.InsetsAware;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecter;

public class MultiSpaceLayer extends CardPagedView implements CardScrollHost
{
    /**
     * Called at most once per handoff: when startContainerScroll accepts a request, with the
     * caller's page index and the delta it passed.
     */
    public static interface OnDetermineScrollListener
    {
        public void onDetermineScroll(MultiSpaceLayer multiSpaceLayer, int callerIndex, int scroll);
    }
    

    /********************************************************
     * Instance variables
     ********************************************************/
    private OnDetermineScrollListener scrollDeterminer;
    /**
     * Set only at handoff by updateWrapEdge and cleared on every ACTION_DOWN. It is true when the
     * drag heads past the last page (finger moving left) or before page 0 (finger moving right).
     */
    private boolean atWrapEdge;
    /**
     * Set by an accepted startContainerScroll and consumed by the next intercepted MOVE while
     * mTouchState is 0. While it stays set, later startContainerScroll calls return true without
     * notifying again.
     */
    private boolean containerScrolling = false;
    /**
     * Set when the handoff MOVE carries movement; every MOVE that reaches onTouchEvent clears it.
     * It therefore survives to ACTION_UP only when no such MOVE came after the handoff.
     */
    private boolean scrollIntent;
    /**
     * Stored with its sign; positive when the finger moves left.
     */
    private float scrollDelta;
    /**
     * Filled by fitSystemWindows; getInsets returns this same Rect, so callers see later updates.
     */
    private final Rect insets = new Rect();
    /**
     * While set, MOVE events in onTouchEvent do not try to start a drag. It is set in
     * onInterceptTouchEvent when a popup or folder is open and cleared only on ACTION_UP, not on
     * CANCEL.
     */
    private boolean overlayOpen;
    private BlurEffecter blurEffecter;
    /**
     * While set, dispatchTouchEvent skips normal dispatch; it is cleared after an ACTION_UP.
     */
    private boolean awakeTouchEvent;
    
    
    /********************************************************
     * A Constructor
     ********************************************************/
    
    public MultiSpaceLayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Overrides base-class defaults for this pager; the flags are fields of CardPagedView.
        mHostsSubPages = true;
        mFadeAdjacentPages = false;
        mAllowOverScrollEdges = true;
        mShowScrollIndicator = false;
        mEnableLongPress = false;
        mInterceptChildScroll = true;
    }


    public void setBlurEffecter(BlurEffecter blurEffecter) {
        this.blurEffecter = blurEffecter;
    }

    /**
     * Left empty, so page syncing requested by the base class does nothing here.
     */
    @Override
    public void syncPages() {}

    @Override
    public void syncPageItems(int page, boolean immediate) {}


    /**
     * View.scrollBy also lands here, so the blur effecter and Launcher see each target position
     * before the view moves; during their calls getScrollX still reports the old value.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (blurEffecter != null) {
            blurEffecter.handleScrollTo(x);
        }
        
        notifyLauncherScroll(x, y);
        
        super.scrollTo(x, y);
    }
    
    private void notifyLauncherScroll(int x, int y) {
        Context context = getContext();
        // Nothing is forwarded when the layer sits in any other kind of context.
        if (context != null && context instanceof Launcher) {
            ((Launcher) context).handleScrollTo(x, y);
        }        
    }

    
    /**
     * Returning true steals the gesture from the children. That happens while dragging (state 1),
     * on an edge hit (state 2 or 3), or while the blur motion is active.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            // While the blur motion runs, every event is taken and no touch state is updated.
            if (blurEffecter != null && blurEffecter.isMotionActivating()) {
                return true;
            }
            
            // Only set here; ACTION_UP in onTouchEvent clears it.
            if (isLauncherPopupOpen() || isLauncherFolderOpen()) {
                overlayOpen = true;
            }
            
            // The velocity tracker is fed before the page-count check, so it also records events
            // the base class handles.
            acquireVelocityTrackerAndAddMovement(ev);
    
    
            /* 페이지가 1개 이상 있을때만.. */
            if (getChildCount() <= 0)
            {
                // With no pages, the base class decides.
                return super.onInterceptTouchEvent(ev);
            }
    
            final int action = ev.getAction();
            // Once dragging, each MOVE is taken at once and mLastMotionX is not refreshed here.
            if (action == MotionEvent.ACTION_MOVE && mTouchState == 1)
            {
                return true;
            }
    
    
            switch (action & MotionEvent.ACTION_MASK)
            {
    
                case MotionEvent.ACTION_DOWN:
                {
                    // A new gesture drops any pending handoff and wrap state from the last one.
                    containerScrolling = false;
                    atWrapEdge = false;
                    final float x = ev.getX();
                    final float y = ev.getY();
                    mDownMotionX = x;
                    mDownMotionY = y;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mLastMotionXRemainder = 0;
                    mLastMotionYRemainder = 0;
                    mTotalMotionX = 0;
                    mTotalMotionY = 0;
                    mActivePointerId = ev.getPointerId(0);
    
                    mTouchDown = true;
    
                    // Distance the scroller still has to go. For example, final 1080 and current
                    // 1000 give 80; if that exceeds mTouchSlop, the touch grabs the moving pager
                    // as a drag.
                    final int travel = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
    
                    // keep dragging only while the scroller still travels beyond the touch slop
                    mTouchState = ((mScroller.isFinished() || travel < mTouchSlop) ? 0 : 1);
    
    
                    // After the line above, mTouchState is 0 or 1 and pages exist, so the edge
                    // tests always run; an edge hit replaces even the dragging state.
                    if (mTouchState != 2 && mTouchState != 3 && getChildCount() > 0)
                    {
                        if (hitsHorizontalEdge(x, y))
                        {
                            mTouchState = 2;
                        }
                        else if (hitsVerticalEdge(x, y))
                        {
                            mTouchState = 3;
                        }
                    }
    
                    // Limits are recomputed from the current display on each DOWN, so a rotated
                    // display is picked up. For example, width 1080 with a margin of 40 gives
                    // 1040.
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    mEdgeLimitX = displayMetrics.widthPixels - mEdgeMargin;
                    mEdgeLimitY = displayMetrics.heightPixels - mEdgeMargin;
    
                    break;
                }
    
                case MotionEvent.ACTION_MOVE:
                {
                    // a child asked to scroll the container: take over the drag
                    if (containerScrolling && mTouchState == 0) {
                        mTouchState = 1;
                        containerScrolling = false;
    
                        // Must run before mLastMotionX is overwritten below, because it compares
                        // the new x against the previous one.
                        updateWrapEdge(ev);
    
                        notifyPageScrollStart(mCurrentPage, 1);
        
                        // If the active pointer is missing, getX(-1) throws
                        // IllegalArgumentException. The catch below logs it, and the state already
                        // set stays in place.
                        float x = ev.getX(ev.findPointerIndex(mActivePointerId));
                        // Positive when the finger moved left, matching scrollDelta's sign. For
                        // example, last 500, remainder 0 and x 480 give 20.
                        float diff = mLastMotionX + mLastMotionXRemainder - x;
                        if (Math.abs(diff) > 0) {
                            scrollIntent = true;
                            scrollDelta = diff;
                        }
                    }
    
                    // Reads pointer 0, not the active pointer.
                    final float x = ev.getX();
                    final float y = ev.getY();
                    mLastMotionX = x;
                    mLastMotionY = y;
    
                    break;
                }
    
    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // The gesture ended while not intercepted, so all drag state is reset and the
                    // velocity history dropped.
                    mTouchState = 0;
                    mTouchDown = false;
                    mActivePointerId = -1;
                    releaseVelocityTracker();
                    break;
                }
    
    
                case MotionEvent.ACTION_POINTER_UP:
                {
                    onSecondaryPointerUp(ev);
                    // Velocity history is dropped after a secondary pointer lifts.
                    releaseVelocityTracker();
                    break;
                }
            }
        }
        catch (IllegalArgumentException iae)
        {
            // Only logs; the return below uses whatever mTouchState was set before the throw.
            Log.e("MultiSpaceLayer", "exception in MultiSpaceLayer onInterceptTouchEvent()");
        }
    
        /* if Dragging has been started return true */
        return (mTouchState != 0);
    }
    
    
    /**
     * Always returns true once more than one page exists, so this layer keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blurEffecter != null && blurEffecter.isMotionActivating()) {
            return true;
        }
        
        // With exactly one page the base class handles touches here, although
        // onInterceptTouchEvent may still have set dragging.
        if (getChildCount() <= 1) {
            return super.onTouchEvent(ev);
        }

        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                mEdgeLimitX = displayMetrics.widthPixels - mEdgeMargin;
                mEdgeLimitY = displayMetrics.heightPixels - mEdgeMargin;

                // Touching during a fling stops it where it is.
                if (!mScroller.isFinished())
                {
                    mScroller.abortAnimation();
                }

                float x = ev.getX();
                mDownMotionX = x;
                mLastMotionX = x;
                final float y = ev.getY();
                mDownMotionY = y;
                mLastMotionY = y;
                mLastMotionXRemainder = 0;
                mLastMotionYRemainder = 0;
                mTotalMotionX = 0;
                mTotalMotionY = 0;

                mActivePointerId = ev.getPointerId(0);

                // Set when onInterceptTouchEvent saw the scroller still moving, so the drag
                // resumes from the current position.
                if (mTouchState == 1)
                {
                    continueDragging();
                }

                break;
            }
                /*
                 * ACTION_UP processing
                 */
            case MotionEvent.ACTION_UP:
                // Decides the target page from drag distance and fling velocity. deltaX is
                // positive when the finger moved right, toward the previous page.
                if (mTouchState == 1)
                {
                    final int activePointerId = mActivePointerId;
                    final int pointerIndex = ev.findPointerIndex(activePointerId);

                    float x;
                    if (pointerIndex != -1)
                    {
                        x = ev.getX(pointerIndex);
                    }
                    else
                    {
                        x = mLastMotionX;
                    }

                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    final int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - mDownMotionX);


                    int pageWidth = getPageWidth(getPageAt(mCurrentPage));
                    // With a page 1000 px wide, a drag counts as moved past 400 px.
                    boolean moved = Math.abs(deltaX) > pageWidth * 0.4f;

                    int finalMinimumVelocity = mMinFlingVelocity;

                    final float scroll = Math.abs(mLastMotionX + mLastMotionXRemainder - x);
                    mTotalMotionX += scroll;
                    boolean finishSignificant = false;
                    if (mTotalMotionX > 5.0f)
                    {
                        finishSignificant = true;
                    }
                    // A fling needs more than 5 px of total motion plus a speed above
                    // mMinFlingVelocity.
                    boolean finished = finishSignificant && Math.abs(initialVelocity) > finalMinimumVelocity;

                    // A handoff with no later MOVE always counts as a fling. The 1 px nudge in
                    // scrollDelta's direction makes that direction visible in the scroll position.
                    if (scrollIntent) {
                        finished = true;
                        int nudge = (scrollDelta > 0f) ? 1 : -1;
                        scrollBy(nudge, 0);
                    }

                    // With a 1000 px page this threshold is 330 px. Combined with a fling opposite
                    // to the drag, leapFrog keeps the current page.
                    boolean pastHalf = Math.abs(deltaX) > pageWidth * 0.33f;
                    boolean directionMatch = Math.signum(initialVelocity) != Math.signum(deltaX);
                    boolean leapFrog = finished && pastHalf && directionMatch;

                    int nextPage;
                    // Goes backward for a slow drag to the right past the threshold, or for any
                    // fling with positive velocity.
                    if ((moved && deltaX > 0 && !finished || finished && initialVelocity > 0) && mCurrentPage >= 0)
                    {
                        // Stays put on page 0 when it has not scrolled left of 0, on the last page
                        // when the drag was at the wrap edge, or for leapFrog. For example, on
                        // page 0 with mScrollX 0, a rightward fling picks page 0 instead of -1.
                        if (isPossibleWrap() && ((mCurrentPage == 0) && !(mScrollX < 0) || (mCurrentPage == getChildCount() - 1) && atWrapEdge) || leapFrog)
                        {
                            nextPage = mCurrentPage;
                        }
                        else
                        {
                            nextPage = mCurrentPage - 1;
                        }
                        snapToPageWithVelocity(nextPage, initialVelocity);
                    }
                    else if ((moved && deltaX < 0 && !finished || finished && initialVelocity < 0) && mCurrentPage <= getChildCount() - 1)
                    {
                        if (isPossibleWrap() && ((mCurrentPage == getChildCount() - 1) && !(mScrollX > mMaxScrollX) || (mCurrentPage == 0) && atWrapEdge) || leapFrog)
                        {
                            nextPage = mCurrentPage;
                        }
                        else
                        {
                            nextPage = mCurrentPage + 1;
                        }
                        snapToPageWithVelocity(nextPage, initialVelocity);
                    }
                    else
                    {
                        // Neither threshold was met, so the base class's snapToDestination picks
                        // the page.
                        snapToDestination();
                    }
                }
                else
                {
                    // A touch that never became a drag is handled as a tap.
                    handleTapUp(ev);
                }
                mTouchState = 0;
                mActivePointerId = -1;
                // Reset at each gesture end, so the next gesture checks the popup and folder state
                // again.
                if (overlayOpen) {
                    overlayOpen = false;
                }
                releaseVelocityTracker();

                break;

            case MotionEvent.ACTION_CANCEL:
                // Only an active drag is snapped; overlayOpen is left as it is.
                if (mTouchState == 1)
                {
                    snapToDestination();
                }
                mTouchState = 0;
                mActivePointerId = -1;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_MOVE:
            {
                // Every MOVE here clears the handoff intent, so the nudge at ACTION_UP applies
                // only when no MOVE follows the handoff.
                scrollIntent = false;
                if (mTouchState == 1)
                {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    float x;
                    // The active pointer lifted, so tracking switches to another pointer. The down
                    // position shifts by the jump, keeping deltaX continuous: for example, last x
                    // 300 and new pointer at 500 move mDownMotionX by +200.
                    if (pointerIndex == -1)
                    {
                        int pointerWorkingIndex = findAlternatePointerIndex(ev, mActivePointerId, -1);
                        if (pointerWorkingIndex == -1)
                            break;

                        mActivePointerId = ev.getPointerId(pointerWorkingIndex);
                        float lastX = mLastMotionX;
                        float lastY = mLastMotionY;
                        mLastMotionX = ev.getX(pointerWorkingIndex);
                        mLastMotionY = ev.getY(pointerWorkingIndex);
                        mDownMotionX += mLastMotionX - lastX;
                        mDownMotionY += mLastMotionY - lastY;
                        pointerIndex = pointerWorkingIndex;
                    }

                    x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    // The fractional remainder carries sub-pixel motion forward. For example, last
                    // 300, remainder 0.4 and x 297.1 give 3.3: the view scrolls 3 px and 0.3 is
                    // kept.
                    float deltaX = mLastMotionX + mLastMotionXRemainder - x;
                    float deltaY = mLastMotionY + mLastMotionYRemainder - y;
                    mTotalMotionX += Math.abs(deltaX);
                    mTotalMotionY += Math.abs(deltaY);

                    if (Math.abs(deltaX) >= 1.0F)
                    {
                        mAccumulatedScrollX += deltaX;
                        // Time in seconds as a float.
                        mLastMoveTime = System.nanoTime() / 1E09F;
                        // When updates are deferred, the view only redraws. The movement still
                        // goes into mAccumulatedScrollX and mLastMotionX advances, so scrollBy
                        // never replays it here.
                        if (!mDeferScrollUpdate)
                        {
                            if (isPossibleWrap())
                            {
                                // At the wrap edge, a move back into range pins to the end. For
                                // example, on the last page with mMaxScrollX 2000 and mScrollX
                                // 2030, deltaX -50 would reach 1980, so it stops at 2000. Moving
                                // further out scrolls freely.
                                if (atWrapEdge)
                                {
                                    if (mCurrentPage == getChildCount() - 1 && mScrollX + deltaX <= mMaxScrollX && mScrollX > 0)
                                    {
                                        scrollTo(mMaxScrollX, 0);
                                    }
                                    else if (mCurrentPage == 0 && mScrollX + deltaX >= 0 && mScrollX < mMaxScrollX)
                                    {
                                        scrollTo(0, 0);
                                    }
                                    else
                                    {
                                        scrollBy((int) (deltaX), 0);
                                    }
                                }
                                else
                                {
                                    // Not at the wrap edge, the first and last pages clamp at 0
                                    // and mMaxScrollX. For example, 1990 + 20 pins to 2000; middle
                                    // pages always scroll freely.
                                    if (mCurrentPage == getChildCount() - 1 && mScrollX + deltaX >= mMaxScrollX)
                                    {
                                        scrollTo(mMaxScrollX, 0);
                                    }
                                    else if (mCurrentPage == 0 && mScrollX + deltaX <= 0)
                                    {
                                        scrollTo(0, 0);
                                    }
                                    else
                                    {
                                        scrollBy((int) (deltaX), 0);
                                    }
                                }
                            }
                            else
                            {
                                // Without wrapping, no clamping is done in this method.
                                scrollBy((int) (deltaX), 0);
                            }

                        }
                        else
                        {
                            invalidate();

                        }

                        mLastMotionX = x;
                        // Keeps the fractional part that the int cast above dropped.
                        mLastMotionXRemainder = deltaX - (int) deltaX;
                    }
                    else
                    {
                        // keeps scrollbars awake while the move stays below one pixel
                        awakenScrollBars();
                    }
                }
                else
                {
                    if (!overlayOpen)
                    {
                        // Not yet dragging: the base class decides whether this move starts a
                        // drag, but never while a popup or folder is open.
                        determineScrollingStart(ev);
                    }
                }
                break;
            }
        }

        return true;
    }
    
    /**
     * Accepts a drag from a view inside one of the pages. Without wrapping, it refuses a negative
     * delta on page 0 and a positive delta on the last page; for example, page 0 with -30 returns
     * false. The drag itself begins on the next intercepted MOVE.
     */
    @Override
    public boolean startContainerScroll(View caller, int deltaScrollX) {
        View child = findChildOf(caller);
        if (child == null) {
            return false;
        }

        int callerIndex = indexOfChild(child);
        if (callerIndex == -1) {
            return false;
        }

        // While a handoff is already pending, further calls return true without checks or
        // notification.
        if (!containerScrolling) {
            if (!isPossibleWrap()) {
                // 카드영역의 제일 왼쪽인 경우 좌측스크롤 불가
                if (callerIndex == 0 && deltaScrollX < 0) {
                    Log.d("MultiSpaceLayer", "startContainerScroll() ignored. callerIndex:" + callerIndex + ", deltaScrollX:" + deltaScrollX);
                    return false;
                }
                // 카드영역의 제일 오른쪽인 경우 우측스크롤 불가
                if (callerIndex == getChildCount() - 1 && deltaScrollX > 0) {
                    Log.d("MultiSpaceLayer", "startContainerScroll() ignored. callerIndex:" + callerIndex + ", deltaScrollX:" + deltaScrollX);
                    return false;
                }
            }
            
            if (scrollDeterminer != null) {
                scrollDeterminer.onDetermineScroll(this, callerIndex, deltaScrollX);
            }
            
            containerScrolling = true;
        }
        
        return true;
    }


    /**
     * Outside a Launcher this is always false. With wrapping off, it is true whenever the
     * workspace is on page 0. With wrapping on, it is true only on the last workspace page and
     * only if this pager can wrap; for example, 5 pages with current 4 qualifies.
     */
    @Override
    public boolean isScrollFromLauncherToCard(boolean alwaysWrapEnabled) {
        Context context = getContext();
        if (context instanceof Launcher) {
            int launcherCurrent = ((Launcher) context).getWorkspaceCurrentPage();
            int launcherMax = ((Launcher) context).getWorkspaceChildCount();
            if (!alwaysWrapEnabled && launcherCurrent == 0) { // launcher left := card right
                return true;
            }
            launcherMax -= 1;
            if (alwaysWrapEnabled && launcherCurrent == launcherMax && isPossibleWrap()) { // launcher right := card left
                return true;
            }
        }
        return false;
    }

    
    /**
     * Walks up the parent chain and returns the direct child of this layer on that path. It
     * returns null when the walk reaches a view without a parent.
     */
    private View findChildOf(final View caller) {
        View curView = caller;
        View parent;
        while(curView != null && (parent = (View)curView.getParent()) != null) {
            if (parent == this) {
                return curView;
            } else {
                curView = parent;
            }
        }
        return null;
    }
    
    
    /**
     * Accepts and ignores the effect.
     */
    public void setTransitionEffect(int transitionEffect) {
        // bypass
    }

    @Override
    protected void onPageIndexChanged(int page) {
        super.onPageIndexChanged(page);
    }

    
    /********************************************************
     * Update the WrapEdge state.
     ********************************************************/

    private void updateWrapEdge(MotionEvent event) {
        final int pointerWorkingIndex = event.findPointerIndex(mActivePointerId);
        if (!isPossibleWrap() || pointerWorkingIndex == -1) {
            atWrapEdge = false;
            return;
        }
        
        float x = event.getX(pointerWorkingIndex);
        // On the last page the finger moved left (x fell, for example 500 to 470), or on page 0 it
        // moved right. This test uses getPageCount while the touch code uses getChildCount.
        atWrapEdge = 
                (mCurrentPage == getPageCount()-1) && (mLastMotionX - x) > 0 ||
                (mCurrentPage == 0) && (mLastMotionX - x) < 0;
    }

    /**
     * Holds one listener; a new call replaces it and null turns notification off.
     */
    public void setOnDetermineSrollListener(OnDetermineScrollListener scrollDeterminer) {
        this.scrollDeterminer = scrollDeterminer;
    }
    

    /**
     * Only direct children that implement InsetsAware get the same Rect. A copy is stored for
     * getInsets, and returning true reports the insets as consumed.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // distribute insets to insetsAwares
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof InsetsAware) {
                ((InsetsAware) child).setInsets(insets);
            }
        }
        this.insets.set(insets);
        return true;
    }

    public Rect getInsets() {
        return insets;
    }


    private boolean isLauncherPopupOpen() {
        Context context = getContext();
        // Both helpers report false when the context is not a Launcher.
        if (context instanceof Launcher) {
            return ((Launcher) context).isWorkspaceItemPopupOpen();
        }
        return false;
    }

    private boolean isLauncherFolderOpen() {
        Context context = getContext();
        if (context instanceof Launcher) {
            return ((Launcher) context).isFolderOpen();
        }
        return false;
    }
    
    public void setAwakeTouchEvent(boolean flag) {
        awakeTouchEvent = flag;
    }
    
    /**
     * While awakeTouchEvent is set, events skip the children and normal dispatch. They go to
     * onTouchEvent once dragging and to onInterceptTouchEvent before that, and the intercept
     * result is ignored. The flag clears on an unmasked ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (awakeTouchEvent) {
            if (mTouchState != 0) {
                onTouchEvent(event);
            } else {
                onInterceptTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                awakeTouchEvent = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
