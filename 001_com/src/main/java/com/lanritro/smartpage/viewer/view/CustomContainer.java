/*
 * Decides in onInterceptTouchEvent whether its children see a touch. The tracker and controller
 * are handed in through setters after construction; each may stay null, and its check is then
 * skipped.
 */
package com.lanritro.smartpage.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.fortune.PageSwipeController;
import com.lanritro.smartpage.viewer.widget.AnimationActivityTracker;

/**
 * Root of the smart page content: it holds touches back while a header animation runs, and hands
 * horizontal swipes to the page motion controller, which scrolls back to the launcher.
 */
public class CustomContainer extends FrameLayout {
    /**
     * Kept through setSmartPageOperator; this class never reads it.
     */
    private SmartPageView smartPageOperator;
    private AnimationActivityTracker animationActiveChecker;
    private PageSwipeController pageMotionController;

    public CustomContainer(Context context) {
        super(context);
    }

    public CustomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmartPageOperator(SmartPageView smartPageOperator) {
        this.smartPageOperator = smartPageOperator;
    }

    public void setAnimationActiveChecker(AnimationActivityTracker animationActiveChecker) {
        this.animationActiveChecker = animationActiveChecker;
    }

    public void setPageMotionController(PageSwipeController pageMotionController) {
        this.pageMotionController = pageMotionController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked first: while the tracker counts any running animation, every event is taken
        // here, so a gesture in progress in a child is cancelled and new ones never reach the
        // children.
        if (animationActiveChecker != null && animationActiveChecker.isAnimationActivating()) {
            return true;
        }
        // Once the controller reports that it handles the motion, intercepting sends the rest of
        // the gesture to this container instead of its children; otherwise FrameLayout's default
        // applies.
        if (pageMotionController != null && pageMotionController.doPageMotionControl(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
