/*
 * The cell grid's metrics come in through setCellDimensions and must be set before measuring, or
 * every child gets a zero size. On measure the container takes the size its parent offers, has
 * each child's CellLayout.LayoutParams work out its pixel size and position from those metrics,
 * and measures the child at exactly that size; onLayout then places each child that is not GONE at
 * the lp.x and lp.y computed then. Every child must carry CellLayout.LayoutParams, as each cast
 * here is unchecked.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The single child of a CellLayout that holds its icons and widgets, each placed at the cell its
 * CellLayout.LayoutParams names.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
	private int cellWidth;
	private int cellHeight;
	private int widthGap;
	private int heightGap;
	private int countX;
	private int countY;
	private boolean isHotseatLayout;

	public ShortcutAndWidgetContainer(Context context) {
		super(context);
	}

	public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap,
			int countX, int countY) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.widthGap = widthGap;
		this.heightGap = heightGap;
		this.countX = countX;
		this.countY = countY;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setIsHotseat(boolean isHotseat) {
		isHotseatLayout = isHotseat;
	}

	public boolean isHotseat() {
		return isHotseatLayout;
	}

	/**
	 * Returns the first child whose span covers the cell, or null for an empty cell; a child at
	 * cellX 1 with cellHSpan 2 covers x 1 and 2 but not 3.
	 */
	public View getChildAt(int x, int y) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
			if ((lp.cellX <= x) && (x < lp.cellX + lp.cellHSpan)
					&& (lp.cellY <= y) && (y < lp.cellY + lp.cellVSpan)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// The spec sizes are taken whatever their mode, so the container fills what its parent
		// offers.
		setMeasuredDimension(widthSpecSize, heightSpecSize);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i));
		}
	}

	/**
	 * The height of what an item shows in its cell: an icon with its label.
	 */
	public int getCellContentHeight(View child) {
		DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		int textHeight = 0;
		// A FolderIcon's label height comes from its name view's paint, any other TextView's from
		// its own paint, and any other view counts no label height.
		if (child instanceof FolderIcon && ((FolderIcon) child).mFolderName != null) {
			android.graphics.Paint.FontMetrics fm = ((FolderIcon) child).mFolderName.getPaint().getFontMetrics();
			textHeight = (int) Math.ceil(fm.bottom - fm.top);
		} else if (child instanceof android.widget.TextView) {
			android.graphics.Paint.FontMetrics fm = ((android.widget.TextView) child).getPaint().getFontMetrics();
			textHeight = (int) Math.ceil(fm.bottom - fm.top);
		}
		// The sum is capped at the cell height: icon 48 + padding 8 + label 17 gives 73 in an 80
		// px cell, but 70 in a 70 px cell.
		return Math.min(cellHeight, grid.iconSizePx + grid.iconDrawablePaddingPx + textHeight);
	}

	/** Places lp on the grid (its size, and its x and y while it is locked to the grid). */
	public void setupLp(CellLayout.LayoutParams lp) {
		lp.setup(cellWidth, cellHeight, widthGap, heightGap);
	}

	public void measureChild(View child) {
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
		lp.setup(cellWidth, cellHeight, widthGap, heightGap);
		// EXACTLY specs leave the child no choice of size, so it fills its cells.
		child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children keep their last position and are not laid out.
			if (child.getVisibility() != GONE) {
				CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
			}
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		// Press feedback shows at once, as the container does not scroll its children.
		return false;
	}
}
