/*
 * Watches the touch stream before the children of a WebViewFullCard see it, to drive that card's
 * header, footer and web view clickability; it intercepts only when the FrameLayout default does.
 * Each event first cancels any running card animation. A down event records the start point; moves
 * report per-step vertical deltas to the card and turn off web view clicks once the drag passes
 * touchSlop; up and cancel reset the gesture state. setFullCard must be called before the first
 * touch, since every event uses fullCard.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

	WebViewFullCard fullCard;
	private int lastY = -1;
	private int lastX = -1;
	private int downY = -1;
	public boolean isScrollVertical = false;
	private int touchSlop = -1;
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();        
		Point size   =   new   Point();
		display.getSize(size);
		// Slop is one twenty-fifth of the display height, e.g. 1920 px gives 76 px.
		touchSlop = size.y / 25;
	}
	
	public void setFullCard(WebViewFullCard fullCard) {
		this.fullCard = fullCard;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final int xDiff = (int) Math.abs(event.getX() - lastX);
		final int yDiff = (int) Math.abs(event.getY() - lastY);

		fullCard.checkAndCancelAnimation();

		boolean isIntercept = false;

		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				downY = lastY;
				fullCard.setWebViewClickable(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if(Math.abs(event.getY() - downY) > touchSlop) {
					fullCard.setWebViewClickable(false);
				}

				handleScrollDirection(event);
				// lastY is -1 before any down and after up or cancel, so such a move only records
				// its position and reports no delta.
				if (lastY != -1) {
					// A positive delta means the finger moved up: lastY 500 to 480 passes false
					// with 20, and moving down passes true with the distance.
					int deltaY = (int) (lastY - event.getY());
					if(deltaY > 0) {
						fullCard.updateHeaderFooterVisibility(false, deltaY);
					} else if (deltaY < 0) {
						fullCard.updateHeaderFooterVisibility(true, -deltaY);
					}
					lastX = (int) event.getX();
					lastY = (int) event.getY();
					// 이동을 처리한 경우 이벤트를 가로채지 않는다.
					return isIntercept;
				} else {
					lastX = (int) event.getX();
					lastY = (int) event.getY();
				}
				break;
			default:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			// Falls through to cancel so both paths clear the last point and the direction choice
			// for the next gesture.
			case MotionEvent.ACTION_UP:
				if(Math.abs(event.getY() - downY) > touchSlop) {
					fullCard.setWebViewClickable(false);
				}
				// ACTION_CANCEL 처리로 이어짐
			case MotionEvent.ACTION_CANCEL:
				handleScrollDirection(event);
				lastY = -1;
				lastX = -1;
				isScrollVertical = false;
				break;
		}

		isIntercept = super.onInterceptTouchEvent(event);

		return isIntercept;
	}

	/**
	 * The direction is chosen on the first move where the vertical step beats the horizontal one
	 * (e.g. dx 3, dy 10) and stays vertical for the rest of the gesture; from then on the card's
	 * container is told not to intercept.
	 */
	private void handleScrollDirection(MotionEvent event) {
		if (isScrollVertical) {
			fullCard.getContainer().requestDisallowInterceptTouchEvent(true);
		} else {
			int deltaX = (int) (lastX - event.getX());
			int deltaY = (int) (lastY - event.getY());

			isScrollVertical = Math.abs(deltaY) > Math.abs(deltaX);
			if (isScrollVertical) {
				fullCard.getContainer().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
        super.computeScroll();
	}

}
