/*
 * A GridView that, after its own over-scroll handling, hands every onOverScrolled callback to one
 * optional listener, so outside code can react when scrolling hits an edge.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DetectOverscollGridView extends GridView {
	
	public interface OverscrollListener {
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}
	
	private OverscrollListener listener;
	
	public DetectOverscollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (listener != null) {
			listener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setOnOverScrolled(OverscrollListener listener) {
		this.listener = listener;
	}
	
}
