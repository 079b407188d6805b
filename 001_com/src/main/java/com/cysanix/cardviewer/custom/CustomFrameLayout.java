/*
 * A FrameLayout whose touch interception can be forced on by a flag: while it is set, every touch
 * event is taken from the children and goes to this layout's own handling; while clear,
 * FrameLayout's default interception applies.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
	private boolean interceptTouchEvent;
	
	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrameLayout(Context context) {
		super(context);
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag starts false, so children get touches until setInterceptTouchEvent(true) is
		// called.
		if(interceptTouchEvent) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * 주어진 boolean값에 따라 {@link #onInterceptTouchEvent(MotionEvent)} 의 return값을 결정
	 * @param enable true일 경우 true를 return, false일 경우 {@link FrameLayout#onInterceptTouchEvent(MotionEvent)}
	 */
	public void setInterceptTouchEvent(boolean enable) {
		interceptTouchEvent = enable;
	}
	
}
