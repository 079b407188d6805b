/*
 * A RelativeLayout that can swallow all touches, invalidates its parent each time it draws, and
 * drops any exception raised while drawing.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomLayout extends RelativeLayout {
	protected boolean activateTouchEvent;

	public CustomLayout(Context context) {
		super(context);
		activateTouchEvent = true;
		initLayout();
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activateTouchEvent = true;
		initLayout();
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activateTouchEvent = true;
		initLayout();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		((View) this.getParent()).invalidate();
	}

	private void initLayout() {
	}

	/*
	 * Event methods
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When deactivated, returning true reports every event handled without passing it to
		// children or listeners; every constructor starts with touches active.
		if (activateTouchEvent) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}

	public void setActivateTouchEvent(boolean activate) {
		this.activateTouchEvent = activate;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// Any exception from drawing is caught and dropped, and the draw simply ends.
			super.draw(canvas);
		} catch (Exception e) {
		}
	}
}
