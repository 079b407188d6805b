/*
 * Recognizes a mostly vertical drag and reports its direction once per gesture. DOWN records the
 * start point and resets state. Each MOVE goes through detectVerticalSwipe, which first locks the
 * gesture as vertical and later fires the listener after a longer travel. UP or CANCEL resets the
 * state. A true result from MOVE consumes that event.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * @brief [UI/UX] 상하 스크롤 이동 처리 클래스
 */
public class VerticalSwipeDetector implements View.OnTouchListener {

	/**
	 * @brief 상하 스크롤 리스너 인터페이스
	 */
	public interface OnVerticalScrollListener {
		void onVerticalScrolled(boolean up);
	}

	private float downX;
	private float downY;
	private boolean vertical = false;
	private boolean scrolled = false;

	protected int touchSlop;

	private OnVerticalScrollListener listener;

	public VerticalSwipeDetector(Context context) {
		this(context, null);
	}

	public VerticalSwipeDetector(Context context,
			OnVerticalScrollListener listener) {
		final ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		this.listener = listener;
	}

	public void setOnGestureListener(OnVerticalScrollListener l) {
		listener = l;
	}

	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			vertical = false;
			scrolled = false;
			downX = e.getX();
			downY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			vertical = false;
			scrolled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the listener has fired, scrolled stays true, so later moves are consumed
			// without firing again until the next DOWN.
			if (scrolled || detectVerticalSwipe(v, e)) {
				return true;
			}
			break;
		}

		return false;
	}

	private boolean detectVerticalSwipe(View view, MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();

		final float dX = Math.abs(x - downX);
		final float dY = Math.abs(y - downY);

		if (vertical) {
			// Fires only past five slops; with a slop of 8 px the finger must move more than 40 px
			// vertically from the down point.
			if (dY > 5 * touchSlop) {
				final boolean isScrollUp = y < downY;
				if (listener != null) {
					listener.onVerticalScrolled(isScrollUp);
				}
				scrolled = true;
				return true;
			}

			// once a vertical gesture is detected, keep consuming the move events
			return true;
		}

		if (dX > touchSlop || dY > touchSlop) {
			// Movement past the slop on either axis cancels pending long presses across the whole
			// view tree, even for horizontal drags.
			cancelCurrentLongPress(view);
		}

		if (dY <= touchSlop) {
			return false;
		}

		// Vertical travel must be at least 1.5 times the horizontal: dY 30 and dX 15 gives 2 and
		// locks vertical, while dX 25 gives 1.2 and is rejected. With dX 0 the ratio is dY itself.
		float ratio = dY;
		if (dX != 0) {
			ratio /= dX;
		}
		if (ratio < 1.5) {
			return false;
		}

		vertical = true;
		return true;
	}

	public void cancelCurrentLongPress(View view) {
		cancelLongPressRecursive(view);
	}

	/**
	 * Recurses depth-first, so every descendant cancels its own long press.
	 */
	private void cancelLongPressRecursive(View view) {
		view.cancelLongPress();
		if (view instanceof ViewGroup) {
			final int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; ++i) {
				cancelLongPressRecursive(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
