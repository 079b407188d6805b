package com.cysanix.cardviewer.event;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on a tile grid for a long press, which it hands to the grid's long-click
 * listener; every touch still goes on to the tiles.
 */
public class TileTouchHandler {
	private final View mView;
	private final GestureDetector mDetector;
	private View.OnLongClickListener mOnLongClickListener;

	public TileTouchHandler(Context context, View view) {
		mView = view;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (mOnLongClickListener != null) {
					mOnLongClickListener.onLongClick(mView);
				}
			}
		});
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mOnLongClickListener = listener;
	}

	/** Looks at the event; false so that the tiles get it too. */
	public boolean handleTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		return false;
	}
}
