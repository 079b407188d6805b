/*
 * Turns touch events into edge swipes. CardViewerOperator.onEdgeSwipe is called when a horizontal
 * drag goes past the first or last page of PageController's pager, or on any horizontal drag when
 * there are no full pages. Direction comes from the change since the previous event, in view
 * coordinates or, in raw touch mode, in screen coordinates with a vertical-drag latch. Page
 * position and count come from PageStateProvider. The class also keeps a one-shot flag that
 * PageController arms and isReleaseScrollingTouchEvent consumes, and can swap ViewPager's scroller
 * for one with a fixed duration.
 */
package com.cysanix.cardviewer.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cfw.L;

import java.lang.reflect.Field;

public class PageMotionController {

    /**
     * LEFT means the finger moved right (toward page -1) and RIGHT the reverse; TOP or BOTTOM is
     * returned for any move not judged horizontal.
     */
    public static final int DRAG_DIRECTION_NONE = 0;
    public static final int DRAG_DIRECTION_LEFT = 1;
    public static final int DRAG_DIRECTION_RIGHT = 2;
    public static final int DRAG_DIRECTION_TOP = 3;
    public static final int DRAG_DIRECTION_BOTTOM = 4;

    /**
     * Minimum horizontal change for getDirection; DRAG_SENSITIVITY_DP plays this role for the raw
     * coordinates of getRawDirection.
     */
    public static final float DRAG_SENSITIVITY = 7.0f;

    public static final float DRAG_SENSITIVITY_DP = 10.0f;
    /**
     * Vertical travel from the touch-down point beyond which raw mode stops reporting horizontal
     * directions until the next down.
     */
    public static final float DRAG_DYNAMIC_RANGE_Y = 20.0f;

    private float downX;
    private float currentX;
    private float downY;
    private float currentY;
    private float deltaX;
    private float deltaY;
    private float initialY;

    private boolean releaseTouch = false;

    private PageMotionController.PageStateProvider pageState;
    private CardViewerOperator cardViewerOperator;

    private boolean isDragging;

    public PageMotionController(CardViewerOperator cardViewerOperator, PageStateProvider pageState){
        this.cardViewerOperator = cardViewerOperator;
        this.pageState = pageState;
    }

    /**
     * Deltas are measured from the previous event, not from the down point, because downX and
     * downY move on every move. A move of dx 12, dy 3 gives LEFT; dx 5, dy 0 gives BOTTOM, since a
     * zero or negative vertical delta maps to BOTTOM. Actions other than down and move return
     * NONE.
     */
    private int getDirection(MotionEvent event){
        int direction = DRAG_DIRECTION_NONE;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - downX;
                deltaY = currentY - downY;

                if(Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > DRAG_SENSITIVITY){
                    direction = deltaX > 0 ? DRAG_DIRECTION_LEFT : DRAG_DIRECTION_RIGHT;
                } else {
                    direction = deltaY > 0 ? DRAG_DIRECTION_TOP : DRAG_DIRECTION_BOTTOM;
                }
                downX = currentX;
                downY = currentY;
                break;
        }
        return direction;
    }

    /**
     * Same per-event comparison on raw coordinates. isDragging latches once the finger is more
     * than 20 away vertically from initialY, and after that only TOP or BOTTOM can be returned
     * until the next down.
     */
    private int getRawDirection(MotionEvent event){
        int direction = DRAG_DIRECTION_NONE;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                initialY = downY;
                isDragging = false;

                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                deltaX = currentX - downX;
                deltaY = currentY - downY;

                if(!isDragging){
                    isDragging = Math.abs(currentY-initialY) > DRAG_DYNAMIC_RANGE_Y;
                }

                if(Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > DRAG_SENSITIVITY_DP && !isDragging){
                    direction = deltaX > 0 ? DRAG_DIRECTION_LEFT : DRAG_DIRECTION_RIGHT;
                } else {
                    direction = deltaY > 0 ? DRAG_DIRECTION_TOP : DRAG_DIRECTION_BOTTOM;
                }
                downX = currentX;
                downY = currentY;
                break;
        }
        return direction;
    }

    /**
     * Returns true only when an edge swipe was dispatched. In raw mode, touches above the home
     * page's top boundary are ignored, which needs PageController's home page to exist. Left
     * swipes also need isLeftSwipeAllowed.
     */
    public boolean doPageMotionControl(ViewGroup viewGroup, MotionEvent event){

        boolean doStartEvent = false;
        if(cardViewerOperator.isMotionControlEnabled() && cardViewerOperator.isTouchEnabled()
                && !(cardViewerOperator.isRawTouchMode()
                && event.getRawY() < PageController.getInstance().getHomePageInstance().getTouchTopBoundary())){

            int direction = cardViewerOperator.isRawTouchMode() ? getRawDirection(event) : getDirection(event);

            if(direction == DRAG_DIRECTION_LEFT || direction == DRAG_DIRECTION_RIGHT){

                int currentPage = pageState.getCurrentDisplayPage();
                int totalPage = pageState.getFullPageListSize();

                // LEFT asks for page -1 and RIGHT for page +1.
                int nextPagePosition = direction == DRAG_DIRECTION_LEFT ? -1 : 1;
                if(cardViewerOperator.isLeftSwipeAllowed() || direction != DRAG_DIRECTION_LEFT) {

                    // Example: with 2 full pages, LEFT on page 0 or RIGHT on page 2 calls
                    // onEdgeSwipe; moves between pages are left to the pager.
                    if (totalPage <= 0) {
                        cardViewerOperator.onEdgeSwipe(viewGroup, nextPagePosition);
                        doStartEvent = true;
                    } else if ((currentPage == 0 && direction == DRAG_DIRECTION_LEFT)
                            || (currentPage == totalPage && direction == DRAG_DIRECTION_RIGHT)) {
                        cardViewerOperator.onEdgeSwipe(viewGroup, nextPagePosition);
                        doStartEvent = true;
                    }
                }
            }
        }
        return doStartEvent;
    }

    /**
     * Armed by PageController when a drag rests on a page boundary.
     */
    public void releaseScrollingTouchEvent(boolean isRelease){
        releaseTouch = isRelease;
    }

    /**
     * Fires only outside raw mode: it notifies the operator, forwards the event to the group's
     * onInterceptTouchEvent and clears the flag, so each arming is used once.
     */
    public boolean isReleaseScrollingTouchEvent(ViewGroup viewGroup, MotionEvent event){

        boolean ret = false;
        if(cardViewerOperator.isMotionControlEnabled() && !cardViewerOperator.isRawTouchMode() && releaseTouch){
            PageController.getInstance().getCardViewerOperator().onScrollingTouchReleased();
            viewGroup.onInterceptTouchEvent(event);
            releaseTouch = false;
            ret = true;
        }
        return ret;
    }

    public void changePagerScroller(ViewPager pager) {
        changePagerScroller(pager, 400);
    }

    /**
     * Replaces ViewPager's private mScroller by reflection; any failure is logged and the pager
     * keeps its own scroller.
     */
    public void changePagerScroller(ViewPager pager, int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedScroller scroller = new FixedScroller(pager.getContext());
            scroller.setDuration(duration);
            field.set(pager, scroller);
        } catch (Exception e) {
            L.e("error of change scroller = " + e);
        }
    }

    /**
     * Matches the 400 used by the one-argument changePagerScroller and FixedScroller's starting
     * duration.
     */
    public int getDefaultScrollDuration(){
        return 400;
    }

    /**
     * Ignores any duration passed to startScroll and always uses its own, set through setDuration.
     */
    private class FixedScroller extends Scroller {
        private int duration = 400;

        public FixedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    interface PageStateProvider{
        int getCurrentDisplayPage();
        int getFullPageListSize();
    }

}
