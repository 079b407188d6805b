/*
 * RelativeLayout that can swallow every touch while deactivated, asks its parent to redraw after
 * each of its own draws, and ignores exceptions thrown while drawing.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomLayout extends RelativeLayout {

	protected boolean activateTouchEvent = true;

	public CustomLayout(Context context) {
		super(context);
		init();
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 부모도 다시 그리도록 invalidate
    	View rv = (View) getParent();
        rv.invalidate();
	}
	
	private void init() {
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When deactivated, returning true consumes the event so no child receives it.
		return activateTouchEvent ? super.dispatchTouchEvent(ev) : true;
	}

	public void setActivateTouchEvent(boolean b) {
		this.activateTouchEvent = b;
	}
	
	/**
	 * draw 중 발생하는 예외를 무시한다.
	 * */
	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch(Exception e) {
		}
	}
	
}
