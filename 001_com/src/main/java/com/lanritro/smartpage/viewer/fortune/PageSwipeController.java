/*
 * Decides whether a touch event in a page container should start a horizontal scroll on the host
 * SmartPageView. doPageMotionControl first hooks a scroll listener onto the host's content list
 * once. Then, unless the host is in single mode or that list is scrolling, it turns the event into
 * a direction with computeDirection and starts a container scroll for horizontal drags. The down
 * and current coordinates persist between calls, so the direction is only meaningful when events
 * arrive in order, starting with ACTION_DOWN.
 */
package com.lanritro.smartpage.viewer.fortune;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanritro.smartpage.viewer.SmartPageView;

public class PageSwipeController {
	public static final int DRAG_DIRECTION_NONE = 0;
	public static final int DRAG_DIRECTION_LEFT = 1;
	public static final int DRAG_DIRECTION_RIGHT = 2;
	public static final int DRAG_DIRECTION_TOP = 3;
	public static final int DRAG_DIRECTION_BOTTOM = 4;

	public static final float DRAG_SENSITIVITY_DP = 10f;
	public static final float DRAG_SENSITIVITY = 7f;
	public static final float DRAG_DYNAMIC_RANGE_Y = 20f;

	private float downX;
	private float downY;
	private float currentX;
	private float currentY;
	private float deltaX;
	private float deltaY;

	private ListView listView;
	private boolean scrolling;
	private boolean listenerAttached;
	private SmartPageView host;

	public PageSwipeController(SmartPageView host) {
		this.host = host;
	}

	private int computeDirection(MotionEvent ev) {
		int direction = DRAG_DIRECTION_NONE;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = ev.getX();
			currentY = ev.getY();

			// The delta is measured from the previous move event rather than the original touch,
			// because the start point is reset below.
			deltaX = currentX - downX;
			deltaY = currentY - downY;

			// Do we have enough movement on X-axis?
			if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > DRAG_SENSITIVITY) {
				// Yes
				direction = deltaX > 0 ? DRAG_DIRECTION_LEFT : DRAG_DIRECTION_RIGHT;

			} else {
				// Anything that is not clearly horizontal lands here, so no movement at all gives
				// BOTTOM. Moving from x 100 to 90 with y unchanged gives deltaX -10, which is
				// above 7, so the result is RIGHT. Moving from 100 to 105 gives deltaX 5, which is
				// too small, and deltaY 0 then gives BOTTOM.
				direction = deltaY > 0 ? DRAG_DIRECTION_TOP : DRAG_DIRECTION_BOTTOM;
			}

			// reset for next move event
			downX = currentX;
			downY = currentY;

			break;

		default:
			break;
		}

		return direction;
	}

	public boolean doPageMotionControl(final ViewGroup container, MotionEvent ev) {
		// Attach scroll event listener to list view if not exist
		attachScrollListener(container);

		if (!host.isSingleMode() && !scrolling) {
			// Should we prevent launcher scrolling?
			if (host.isConditionToPreventSwipingToLauncher()) {
				return false;
			}

			// Get swiping direction
			int direction = computeDirection(ev);
			int position = -1;
			switch (direction) {
			case DRAG_DIRECTION_LEFT:
				position = -1;
				break;
			case DRAG_DIRECTION_RIGHT:
				position = 1;
				break;
			default:
				return false;
			}

			// LEFT (position -1) only proceeds when the host loops, while RIGHT (position 1)
			// always proceeds.
			if (!host.isLauncherLooping() && direction == DRAG_DIRECTION_LEFT) {
				return false;
			}

			// Start scrolling container
			host.startContainerScroll(container, position);
			return true;
		}
		return false;
	}

	private void attachScrollListener(ViewGroup container) {
		if (listenerAttached) {
			return;
		}

		if (listView == null) {
			listView = (ListView) host.getContentListView();
		}

		if (listView != null && !listenerAttached) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView listView, int scrollState) {
					scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			listenerAttached = true;
		}
	}
}
