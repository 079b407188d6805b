/*
 * Keeps the cell size and gaps its owner sets, and turns each child's cell into pixels in two
 * steps: measure runs the layout params' setup with those values and measures the child exactly at
 * the resulting width and height, then layout places the child at the x and y that setup stored.
 * Layout therefore depends on a measure having run first.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The container of a PagedViewCellLayout's item views: it sizes and places each view in its cell.
 */
public class PagedViewCellLayoutChildren extends ViewGroup {

	private int cellWidth;
	private int cellHeight;
	private int widthGap;
	private int heightGap;

	public PagedViewCellLayoutChildren(Context context) {
		super(context);
	}

	public void setCellDimensions(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		requestLayout();
	}

	public void setGap(int widthGap, int heightGap) {
		this.widthGap = widthGap;
		this.heightGap = heightGap;
		requestLayout();
	}

	/**
	 * Lets the owner compute a cell's pixel position outside a measure pass, for example to find
	 * where an animated move should end.
	 */
	public void setupLp(AbstractCellLayout.LayoutParams lp) {
		lp.setup(cellWidth, cellHeight, widthGap, heightGap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			AbstractCellLayout.LayoutParams lp = (AbstractCellLayout.LayoutParams) child.getLayoutParams();
			lp.setup(cellWidth, cellHeight, widthGap, heightGap);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		// Takes the spec's size whatever its mode; the owner always passes exact specs.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Positions come from the layout params as they stand, so an animator that changes x
			// and y moves the child on each relayout.
			if (child.getVisibility() != GONE) {
				AbstractCellLayout.LayoutParams lp = (AbstractCellLayout.LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
			}
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
