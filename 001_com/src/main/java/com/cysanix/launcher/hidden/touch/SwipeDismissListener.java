/*
 * onTouch follows one gesture from down to up or cancel. Down stores the start point and, only
 * when the callback allows a dismiss, opens a VelocityTracker; while that tracker is set, the
 * gesture is live. A move becomes a swipe once it is mostly sideways past the touch slop, and then
 * the view follows the finger. Up picks a dismiss by distance or by fling, and reset ends the
 * gesture. Down returns false so the view's own click handling still gets the touch; only moves
 * during a swipe are consumed.
 */
package com.cysanix.launcher.hidden.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that lets the user swipe a view sideways to dismiss it. A swipe past half the
 * view's width, or a fling, slides it out and calls the callback; a shorter one slides it back.
 */
public class SwipeDismissListener implements View.OnTouchListener {

	public interface DismissCallback {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private final View view;
	private final Object token;
	private final DismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final long animationTime;

	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public SwipeDismissListener(View view, Object token, DismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		this.slop = vc.getScaledTouchSlop();
		// The fling threshold is 16 times the system minimum fling velocity.
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		this.animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.view = view;
		this.token = token;
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// At least 1, so a view not yet laid out does not divide by zero.
		int width = Math.max(1, view.getWidth());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				// When canDismiss is false no tracker is opened, so the rest of the gesture is
				// ignored.
				if (callback.canDismiss(token)) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				return false;
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null) break;
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				// With slop 8 and dx 20, dy 9 starts a swipe (9 < 10) but dy 11 does not. The
				// parent is then told not to intercept, so a scrolling parent cannot take the
				// gesture.
				if (Math.abs(deltaX) > slop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
					swiping = true;
					view.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (swiping) {
					view.setTranslationX(deltaX);
					// The view fades to nothing at half its width: with width 400, dx 100 gives
					// alpha 0.5.
					view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) break;
				float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				boolean dismiss = false;
				boolean dismissRight = false;
				if (Math.abs(deltaX) > width / 2f && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (swiping && Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0)) {
					dismiss = true;
					dismissRight = velocityX > 0;
				}
				if (dismiss) {
					view.animate().translationX(dismissRight ? width : -width).alpha(0).setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// The listener is cleared and the view restored before the
									// callback, so a reused view appears normally.
									view.animate().setListener(null);
									view.setTranslationX(0);
									view.setAlpha(1f);
									callback.onDismiss(view, token);
								}
							});
				} else if (swiping) {
					view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				reset();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker == null) break;
				// A cancelled gesture always slides the view back.
				view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				reset();
				break;
		}
		return false;
	}

	/**
	 * The tracker is recycled and cleared, so the next down starts fresh.
	 */
	private void reset() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		swiping = false;
	}
}
