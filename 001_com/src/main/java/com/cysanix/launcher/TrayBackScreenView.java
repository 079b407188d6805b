/*
 * Invisible touch surface that forwards each gesture to the workspace and, for touches that land
 * inside it, to the hotseat's current page. A second finger cancels the forwarded gesture, and the
 * rest of that gesture is ignored until the next ACTION_DOWN. setup supplies both targets, and
 * either may be null. Every event is consumed.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TrayBackScreenView extends View {

	private Workspace workspace;
	private Hotseat hotseat;
	private boolean multiTouchActive = false;
	private int[] screenLocation = new int[2];
	private Rect hitRect = new Rect();

	public TrayBackScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
	}

	public void setup(Workspace workspace, Hotseat hotseat) {
		this.workspace = workspace;
		this.hotseat = hotseat;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			multiTouchActive = false;
		}
		if (!multiTouchActive) {
			// Forwards a copy, so changing its action or location leaves the original event
			// untouched; the copy is recycled at the end.
			MotionEvent event = MotionEvent.obtain(ev);
			if (action == MotionEvent.ACTION_DOWN && workspace != null) {
				// A down also goes through the workspace's intercept path before its onTouchEvent.
				workspace.onInterceptTouchEvent(event);
			}
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				multiTouchActive = true;
				// Sent as a cancel, so the targets end the gesture.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			
			if (workspace != null) {
				workspace.onTouchEvent(event);
			}
			if (hotseat != null) {
				getLocationInWindow(screenLocation);
				int x0 = screenLocation[0];
				int y0 = screenLocation[1];
				View current = hotseat.getPageAt(hotseat.getCurrentPageFromOrder());
				current.getLocationInWindow(screenLocation);
				int x2 = screenLocation[0];
				int y2 = screenLocation[1];
				hitRect.set(0, 0, current.getWidth(), current.getHeight());
				// The difference in window positions converts this view's coordinates into the
				// page's: with this view at x 0, the page at x 40 and a touch at x 100, x1 = 60.
				int x1 = (int) (x0 + event.getX() - x2);
				int y1 = (int) (y0 + event.getY() - y2);
				if (hitRect.contains(x1, y1)) {
					event.setLocation(x1, y1);
					// Only down, up and cancel reach the page; moves are not forwarded to it.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN
							|| event.getActionMasked() == MotionEvent.ACTION_UP
							|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
						current.onTouchEvent(event);
					}
				}
			}
			event.recycle();
		}
		return true;
	}
	
}
