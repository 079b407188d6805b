/*
 * A FrameLayout that shows each touch event it receives to an optional listener before dispatching
 * it normally.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFullCardContainer extends FrameLayout {
	private OnTouchListener touchListener;
	
	public CustomFullCardContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomFullCardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFullCardContainer(Context context) {
		super(context);
	}	
	
	public void setOnInterceptTouchListener(OnTouchListener onTouchListener) {
		this.touchListener = onTouchListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(touchListener != null) {
			// The listener's return value is ignored, so it can watch events but never consume
			// them; children still receive each one through super.dispatchTouchEvent.
			touchListener.onTouch(this, ev);
		} 
		return super.dispatchTouchEvent(ev);
	}
	
}
