package com.cysanix.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

/**
 * One page of a generation-A drawer view (or of a drawer folder): a grid of cellCountX by
 * cellCountY cells of a fixed size, with gaps, holding the item views in a
 * PagedViewCellLayoutChildren.
 */
public class PagedViewCellLayout extends AbstractCellLayout {

	private int cellCountX;
	private int cellCountY;
	private int originalCellWidth;
	private int originalCellHeight;
	private int cellWidth;
	private int cellHeight;
	private int widthGap = -1;
	private int heightGap = -1;
	private int measuredWidthGap;
	private int measuredHeightGap;
	private final PagedViewCellLayoutChildren children;

	public PagedViewCellLayout(Context context) {
		this(context, null);
	}

	public PagedViewCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlwaysDrawnWithCacheEnabled(false);
		Resources res = context.getResources();
		originalCellWidth = cellWidth = res.getDimensionPixelSize(R.dimen.apps_customize_cell_width);
		originalCellHeight = cellHeight = res.getDimensionPixelSize(R.dimen.apps_customize_cell_height);
		cellCountX = Launcher.appsCellCountX;
		cellCountY = Launcher.appsCellCountY;
		children = new PagedViewCellLayoutChildren(context);
		children.setCellDimensions(cellWidth, cellHeight);
		children.setGap(0, 0);
		addView(children);
	}

	public PagedViewCellLayoutChildren getChildrenLayout() {
		return children;
	}

	@Override
	public int getCellCountX() {
		return cellCountX;
	}

	@Override
	public int getCellCountY() {
		return cellCountY;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getWidthGap() {
		return widthGap >= 0 ? widthGap : measuredWidthGap;
	}

	public int getHeightGap() {
		return heightGap >= 0 ? heightGap : measuredHeightGap;
	}

	public void setCellCount(int xCount, int yCount) {
		cellCountX = xCount;
		cellCountY = yCount;
		requestLayout();
	}

	public void setCellDimensions(int width, int height) {
		originalCellWidth = cellWidth = width;
		originalCellHeight = cellHeight = height;
		children.setCellDimensions(width, height);
	}

	/** Gaps between cells; -1 spreads the free space evenly at measure time. */
	public void setGap(int widthGap, int heightGap) {
		this.widthGap = widthGap;
		this.heightGap = heightGap;
		children.setGap(Math.max(0, widthGap), Math.max(0, heightGap));
	}

	/** Drawer folders (auto folders shown) use the default gaps; other pages none. */
	public void applyAllAppsStyle() {
		setGap(0, 0);
	}

	public void applyDefaultStyle() {
		setGap(-1, -1);
	}

	/**
	 * Sets the cell count to as many cells as fit in the size (a size or a measure spec), capped
	 * by the maximum counts.
	 */
	public void calculateCellCount(int width, int height, int maxCellCountX, int maxCellCountY) {
		cellCountX = Math.max(1, Math.min(maxCellCountX, estimateCellHSpan(MeasureSpec.getSize(width))));
		cellCountY = Math.max(1, Math.min(maxCellCountY, estimateCellVSpan(MeasureSpec.getSize(height))));
		requestLayout();
	}

	/** Fixes the grid at numCols by numRows for the size given. */
	public void calculateCellSize(int width, int height, int numCols, int numRows) {
		setCellCount(numCols, numRows);
	}

	/** How many cells fit across the width. */
	public int estimateCellHSpan(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		int gap = Math.max(0, widthGap);
		return Math.max(1, (available + gap) / (originalCellWidth + gap));
	}

	public int estimateCellVSpan(int height) {
		int available = height - getPaddingTop() - getPaddingBottom();
		int gap = Math.max(0, heightGap);
		return Math.max(1, (available + gap) / (originalCellHeight + gap));
	}

	/** The width of a span of cells, gaps between them included. */
	public int estimateCellWidth(int hSpan) {
		return hSpan * originalCellWidth + (hSpan - 1) * Math.max(0, widthGap);
	}

	public int estimateCellHeight(int vSpan) {
		return vSpan * originalCellHeight + (vSpan - 1) * Math.max(0, heightGap);
	}

	/** The left and top of the cell in this layout. */
	public int[] estimateCellPosition(int x, int y) {
		return new int[] {
				getPaddingLeft() + x * (cellWidth + getWidthGap()) + cellWidth / 2,
				getPaddingTop() + y * (cellHeight + getHeightGap()) + cellHeight / 2};
	}

	/** The width the grid needs, padding included. */
	public int getContentWidth() {
		return getPaddingLeft() + getPaddingRight() + cellCountX * cellWidth
				+ Math.max(0, cellCountX - 1) * Math.max(0, widthGap);
	}

	public int getContentHeight() {
		return getPaddingTop() + getPaddingBottom() + cellCountY * cellHeight
				+ Math.max(0, cellCountY - 1) * Math.max(0, heightGap);
	}

	/**
	 * Adds the view at the index to the cell of its layout params; returns false when the cell
	 * lies outside the grid.
	 */
	public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
			boolean markCells) {
		if (params.cellX < 0 || params.cellX > cellCountX - 1 || params.cellY < 0
				|| params.cellY > cellCountY - 1) {
			return false;
		}
		if (params.cellHSpan < 0) {
			params.cellHSpan = cellCountX;
		}
		if (params.cellVSpan < 0) {
			params.cellVSpan = cellCountY;
		}
		child.setId(childId);
		children.addView(child, index, params);
		return true;
	}

	@Override
	public int getPageChildCount() {
		return children.getChildCount();
	}

	@Override
	public View getChildOnPageAt(int i) {
		return children.getChildAt(i);
	}

	public int indexOfChildOnPage(View v) {
		return children.indexOfChild(v);
	}

	@Override
	public View getChildAtCell(int x, int y) {
		int count = children.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = children.getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY
					&& y < lp.cellY + lp.cellVSpan) {
				return child;
			}
		}
		return null;
	}

	public void removeAllViewsOnPage() {
		children.removeAllViews();
	}

	/**
	 * The cell nearest to the point (in this layout's coordinates) in result, or a new array when
	 * result is null.
	 */
	public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
		if (result == null) {
			result = new int[2];
		}
		int stepX = cellWidth + getWidthGap();
		int stepY = cellHeight + getHeightGap();
		int x = stepX > 0 ? (pixelX - getPaddingLeft()) / stepX : 0;
		int y = stepY > 0 ? (pixelY - getPaddingTop()) / stepY : 0;
		result[0] = Math.max(0, Math.min(cellCountX - spanX, x));
		result[1] = Math.max(0, Math.min(cellCountY - spanY, y));
		return result;
	}

	/**
	 * Moves the child to the cell, animated over the duration after the delay; false when the
	 * view is not on this page or the cell lies outside the grid.
	 */
	public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
			int startDelay) {
		if (children.indexOfChild(child) == -1 || cellX < 0 || cellX >= cellCountX || cellY < 0
				|| cellY >= cellCountY) {
			return false;
		}
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int oldX = lp.x;
		int oldY = lp.y;
		lp.cellX = cellX;
		lp.cellY = cellY;
		children.setupLp(lp);
		int newX = lp.x;
		int newY = lp.y;
		lp.x = oldX;
		lp.y = oldY;
		if (duration <= 0) {
			lp.x = newX;
			lp.y = newY;
			child.requestLayout();
			return true;
		}
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(lp,
				PropertyValuesHolder.ofInt("x", oldX, newX), PropertyValuesHolder.ofInt("y", oldY, newY));
		oa.setDuration(duration);
		oa.setStartDelay(startDelay);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				child.requestLayout();
			}
		});
		oa.start();
		return true;
	}

	/** A view dropped back onto this page shows again and takes its cell. */
	public void finishDrop(View child) {
		if (child == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		lp.isDragging = false;
		lp.dropped = true;
		child.setVisibility(View.VISIBLE);
		child.requestLayout();
	}

	/** Puts every item view back to its plain look: visible, opaque, unscaled, in place. */
	public void resetItemStates() {
		for (int i = 0; i < getPageChildCount(); i++) {
			View child = getChildOnPageAt(i);
			child.setVisibility(View.VISIBLE);
			child.setAlpha(1f);
			child.setScaleX(1f);
			child.setScaleY(1f);
			child.setTranslationX(0f);
			child.setTranslationY(0f);
		}
	}

	/** Lays the item views out again from their cells. */
	public void updateCellLayout() {
		for (int i = 0; i < getPageChildCount(); i++) {
			View child = getChildOnPageAt(i);
			children.setupLp((LayoutParams) child.getLayoutParams());
		}
		children.requestLayout();
	}

	/** Gives the first item view the focus when nothing on the page has it (keyboard use). */
	public void refreshFocus() {
		if (!isInTouchMode() && !hasFocus() && getPageChildCount() > 0) {
			getChildOnPageAt(0).requestFocus();
		}
	}

	/** The page's item views are all in place: they are drawn through a hardware layer. */
	public void onPopulated() {
		createHardwareLayers();
	}

	public void createHardwareLayers() {
		children.setLayerType(LAYER_TYPE_HARDWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int availableHeight = heightSize - getPaddingTop() - getPaddingBottom();
		int hFree = availableWidth - cellCountX * cellWidth;
		int vFree = availableHeight - cellCountY * cellHeight;
		int wGap = widthGap >= 0 ? widthGap
				: (cellCountX > 1 ? Math.max(0, hFree / (cellCountX - 1)) : 0);
		int hGap = heightGap >= 0 ? heightGap
				: (cellCountY > 1 ? Math.max(0, vFree / (cellCountY - 1)) : 0);
		children.setGap(wGap, hGap);
		measuredWidthGap = wGap;
		measuredHeightGap = hGap;

		int newWidth = getPaddingLeft() + getPaddingRight() + cellCountX * cellWidth
				+ Math.max(0, cellCountX - 1) * wGap;
		int newHeight = getPaddingTop() + getPaddingBottom() + cellCountY * cellHeight
				+ Math.max(0, cellCountY - 1) * hGap;
		if (widthMode == MeasureSpec.EXACTLY) {
			newWidth = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			newWidth = Math.min(newWidth, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			newHeight = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			newHeight = Math.min(newHeight, heightSize);
		}
		children.measure(
				MeasureSpec.makeMeasureSpec(newWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(newHeight - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		setMeasuredDimension(newWidth, newHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		children.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
				b - t - getPaddingBottom());
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}
