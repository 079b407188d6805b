package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the home screen or the dock: a grid of countX x countY cells. Its child, the
 * ShortcutAndWidgetContainer, holds the items; occupied marks the cells they take.
 */
public class CellLayout extends ViewGroup {
	protected int countX;
	protected int countY;
	protected int cellWidth;
	protected int cellHeight;
	protected int widthGap;
	protected int heightGap;
	protected int defaultWidthGap;
	protected int defaultHeightGap;
	protected int folderCellWidth;
	protected int folderCellHeight;
	protected boolean[][] occupied;
	protected boolean[][] tmpOccupied;
	protected final ShortcutAndWidgetContainer shortcutsAndWidgets;

	private boolean isHotseat;
	private boolean drawIconForVacantCell;
	private Drawable notifyCellDrawable;
	private View pressedOrFocusedIcon;
	private float overScrollAmount;
	private boolean overscrollTransformsDirty;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		countX = (int) grid.numColumns;
		countY = (int) grid.numRows;
		occupied = new boolean[countX][countY];
		tmpOccupied = new boolean[countX][countY];
		shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
		shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
		addView(shortcutsAndWidgets);
	}

	public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
		return shortcutsAndWidgets;
	}

	public int getCountX() {
		return countX;
	}

	public int getCountY() {
		return countY;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setGridSize(int x, int y) {
		countX = x;
		countY = y;
		occupied = new boolean[countX][countY];
		tmpOccupied = new boolean[countX][countY];
		for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
			markCellsForView(shortcutsAndWidgets.getChildAt(i), true);
		}
		requestLayout();
	}

	public void setIsHotseat(boolean isHotseat) {
		this.isHotseat = isHotseat;
		shortcutsAndWidgets.setIsHotseat(isHotseat);
	}

	public boolean isHotseat() {
		return isHotseat;
	}

	public void setDrawIconForVacantCell(boolean draw) {
		drawIconForVacantCell = draw;
	}

	public void setNotifyCellDrawable(Drawable drawable) {
		notifyCellDrawable = drawable;
	}

	public void setPressedOrFocusedIcon(View icon) {
		pressedOrFocusedIcon = icon;
		invalidate();
	}

	public void enableHardwareLayer(boolean enable) {
		setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
	}

	public void setOverScrollAmount(float amount, boolean left) {
		overScrollAmount = amount;
		invalidate();
	}

	public void updateEditModeOverscroll() {
		invalidate();
	}

	public void setOverscrollTransformsDirty(boolean dirty) {
		overscrollTransformsDirty = dirty;
	}

	public boolean getOverscrollTransformsDirty() {
		return overscrollTransformsDirty;
	}

	public void completeAndClearMoveHintAnimations() {
	}

	public void stopMoveHintAnimation(View view) {
	}

	/**
	 * Adds child at the cell its layout params name; returns false when the cell lies outside the
	 * grid.
	 */
	public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
			boolean markCells) {
		if (params.cellX < 0 || params.cellX > countX - 1 || params.cellY < 0
				|| params.cellY > countY - 1) {
			return false;
		}
		if (params.cellHSpan < 0) {
			params.cellHSpan = countX;
		}
		if (params.cellVSpan < 0) {
			params.cellVSpan = countY;
		}
		child.setId(childId);
		shortcutsAndWidgets.addView(child, index, params);
		if (markCells) {
			markCellsForView(child, true);
		}
		return true;
	}

	private void markCellsForView(View view, boolean value) {
		if (view == null || !(view.getLayoutParams() instanceof LayoutParams)) {
			return;
		}
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
			for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
				if (x >= 0 && y >= 0) {
					occupied[x][y] = value;
				}
			}
		}
	}

	public void markCellsAsOccupiedForView(View view) {
		markCellsForView(view, true);
	}

	public void markCellsAsUnoccupiedForView(View view) {
		markCellsForView(view, false);
	}

	public boolean isOccupied(int x, int y) {
		return x < countX && y < countY && occupied[x][y];
	}

	public View getChildAt(int x, int y) {
		return shortcutsAndWidgets.getChildAt(x, y);
	}

	/**
	 * Finds the first free area of spanX x spanY cells, row by row; its cell goes into vacant.
	 */
	public boolean getVacantCell(int[] vacant, int spanX, int spanY) {
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				boolean free = true;
				for (int i = x; i < x + spanX && free; i++) {
					for (int j = y; j < y + spanY; j++) {
						if (occupied[i][j]) {
							free = false;
							break;
						}
					}
				}
				if (free) {
					vacant[0] = x;
					vacant[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void removeAllViews() {
		clearOccupiedCells();
		shortcutsAndWidgets.removeAllViews();
	}

	@Override
	public void removeAllViewsInLayout() {
		if (shortcutsAndWidgets.getChildCount() > 0) {
			clearOccupiedCells();
			shortcutsAndWidgets.removeAllViewsInLayout();
		}
	}

	public void removeViewWithoutMarkingCells(View view) {
		shortcutsAndWidgets.removeView(view);
	}

	@Override
	public void removeView(View view) {
		markCellsForView(view, false);
		shortcutsAndWidgets.removeView(view);
	}

	@Override
	public void removeViewAt(int index) {
		markCellsForView(shortcutsAndWidgets.getChildAt(index), false);
		shortcutsAndWidgets.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(View view) {
		markCellsForView(view, false);
		shortcutsAndWidgets.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count) {
		for (int i = start; i < start + count; i++) {
			markCellsForView(shortcutsAndWidgets.getChildAt(i), false);
		}
		shortcutsAndWidgets.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		for (int i = start; i < start + count; i++) {
			markCellsForView(shortcutsAndWidgets.getChildAt(i), false);
		}
		shortcutsAndWidgets.removeViewsInLayout(start, count);
	}

	private void clearOccupiedCells() {
		for (int x = 0; x < countX; x++) {
			for (int y = 0; y < countY; y++) {
				occupied[x][y] = false;
			}
		}
	}

	/**
	 * The top-left pixel of a cell, relative to this layout.
	 */
	public void cellToPoint(int cellX, int cellY, int[] result) {
		result[0] = getPaddingLeft() + cellX * (cellWidth + widthGap);
		result[1] = getPaddingTop() + cellY * (cellHeight + heightGap);
	}

	public void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect resultRect) {
		int[] point = new int[2];
		cellToPoint(cellX, cellY, point);
		resultRect.set(point[0], point[1], point[0] + spanX * cellWidth + (spanX - 1) * widthGap,
				point[1] + spanY * cellHeight + (spanY - 1) * heightGap);
	}

	/**
	 * The cell under the point (x, y) in this layout's coordinates, clamped to the grid.
	 */
	public void pointToCellExact(int x, int y, int[] result) {
		int cx = cellWidth + widthGap;
		int cy = cellHeight + heightGap;
		result[0] = cx > 0 ? (x - getPaddingLeft()) / cx : 0;
		result[1] = cy > 0 ? (y - getPaddingTop()) / cy : 0;
		result[0] = Math.max(0, Math.min(result[0], countX - 1));
		result[1] = Math.max(0, Math.min(result[1], countY - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (folderCellWidth <= 0 && countX > 0 && countY > 0) {
			int hSpace = width - getPaddingLeft() - getPaddingRight();
			int vSpace = height - getPaddingTop() - getPaddingBottom();
			cellWidth = Math.max(0, (hSpace - (countX - 1) * widthGap) / countX);
			cellHeight = Math.max(0, (vSpace - (countY - 1) * heightGap) / countY);
		}
		shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
		int childWidth = width - getPaddingLeft() - getPaddingRight();
		int childHeight = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
					b - t - getPaddingBottom());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (notifyCellDrawable != null) {
			Rect r = new Rect();
			for (int x = 0; x < countX; x++) {
				for (int y = 0; y < countY; y++) {
					if (!occupied[x][y]) {
						cellToRect(x, y, 1, 1, r);
						notifyCellDrawable.setBounds(r);
						notifyCellDrawable.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Where an item sits: its cell and span. x, y, width and height are worked out in setup.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		public int cellHSpan;
		public int cellVSpan;
		public int x;
		public int y;
		public boolean canReorder = true;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			cellHSpan = 1;
			cellVSpan = 1;
		}

		public LayoutParams(LayoutParams source) {
			super(source);
			this.cellX = source.cellX;
			this.cellY = source.cellY;
			this.cellHSpan = source.cellHSpan;
			this.cellVSpan = source.cellVSpan;
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}

		public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
			width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
			height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
			x = cellX * (cellWidth + widthGap) + leftMargin;
			y = cellY * (cellHeight + heightGap) + topMargin;
		}
	}
}
