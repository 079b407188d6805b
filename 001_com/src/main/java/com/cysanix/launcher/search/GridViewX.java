/*
 * GridView that measures every row instead of scrolling, then writes the measured height into its
 * layout params; the expanded flag is only stored and read back.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridViewX extends GridView {
	private boolean expanded;

	public GridViewX(Context context) {
		super(context);
	}

	public GridViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits a MeasureSpec allows for size, since its top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

		ViewGroup.LayoutParams params = getLayoutParams();
		// Needs layout params, so the view must already be attached to a parent.
		params.height = getMeasuredHeight();
	}
}
