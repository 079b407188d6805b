package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
	private int touchDownX;
	private int touchDownY;
	private Drawable notifyCellDrawable;
	private View pressedOrFocusedIcon;
	private float overScrollAmount;
	private boolean overscrollTransformsDirty;
	private int fixedWidth = -1;
	private int fixedHeight = -1;
	private boolean invertIfRtl = false;
	private int position;
	private android.graphics.Bitmap selectedBitmap;
	private final Rect selectedRect = new Rect();
	private final java.util.ArrayList<FolderIcon.FolderRingAnimator> folderOuterRings =
			new java.util.ArrayList<FolderIcon.FolderRingAnimator>();
	private final int[] folderLeaveBehindCell = { -1, -1 };
	private int folderLeaveBehindTop;
	private final java.util.HashMap<View, android.animation.Animator> moveHintAnimators =
			new java.util.HashMap<View, android.animation.Animator>();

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

	public int getCellCountX() {
		return countX;
	}

	public int getCellCountY() {
		return countY;
	}

	public int getWidthGap() {
		return widthGap;
	}

	public int getHeightGap() {
		return heightGap;
	}

	/** Fixes the cell size (the folder's pages keep theirs whatever their own size). */
	public void setCellDimensions(int width, int height) {
		folderCellWidth = cellWidth = width;
		folderCellHeight = cellHeight = height;
		shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
	}

	/** The size that holds the grid at its cell size. */
	public int getDesiredWidth() {
		return getPaddingLeft() + getPaddingRight() + countX * cellWidth + Math.max(countX - 1, 0) * widthGap;
	}

	public int getDesiredHeight() {
		return getPaddingTop() + getPaddingBottom() + countY * cellHeight + Math.max(countY - 1, 0) * heightGap;
	}

	/** Measures at width x height whatever the parent offers. */
	public void setFixedSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
	}

	public int getFixedWidth() {
		return fixedWidth;
	}

	public int getFixedHeight() {
		return fixedHeight;
	}

	/** The cell size fixed by setCellDimensions, -1 while the cells follow the layout's size. */
	public int getFixedCellWidth() {
		return folderCellWidth > 0 ? folderCellWidth : -1;
	}

	public int getFixedCellHeight() {
		return folderCellHeight > 0 ? folderCellHeight : -1;
	}

	/** The gaps the layout was given (its subclass's defaults), before any measure spread them. */
	public int getOriginalWidthGap() {
		return defaultWidthGap;
	}

	public int getOriginalHeightGap() {
		return defaultHeightGap;
	}

	/** Gaps spread over the free space have no upper bound. */
	public int getMaxGap() {
		return Integer.MAX_VALUE;
	}

	/** The page's place in a pager of pages (the drawer's auto-folder pages). */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** Whether the columns run from the right in a right-to-left layout. */
	public void setInvertIfRtl(boolean invert) {
		invertIfRtl = invert;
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

	/**
	 * Every item wobbles a little, a hint that the items can be moved now.
	 */
	public void startMoveHintAnimations() {
		for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
			startMoveHintAnimation(shortcutsAndWidgets.getChildAt(i));
		}
	}

	/** The item child wobbles (once; a child that wobbles already is left as it is). */
	public void startMoveHintAnimation(View child) {
		if (moveHintAnimators.containsKey(child)) {
			return;
		}
		int i = shortcutsAndWidgets.indexOfChild(child);
		android.animation.ObjectAnimator wobble = android.animation.ObjectAnimator.ofFloat(child,
				"rotation", -2f, 2f);
		wobble.setDuration(150);
		wobble.setRepeatCount(android.animation.ValueAnimator.INFINITE);
		wobble.setRepeatMode(android.animation.ValueAnimator.REVERSE);
		wobble.setStartDelay((i * 37) % 150);
		moveHintAnimators.put(child, wobble);
		wobble.start();
	}

	public void completeAndClearMoveHintAnimations() {
		for (View child : new java.util.ArrayList<View>(moveHintAnimators.keySet())) {
			stopMoveHintAnimation(child);
		}
	}

	public void stopMoveHintAnimation(View view) {
		android.animation.Animator wobble = moveHintAnimators.remove(view);
		if (wobble != null) {
			wobble.cancel();
			view.setRotation(0f);
		}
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
		markCellsForView(view, occupied, value);
	}

	private void markCellsForView(View view, boolean[][] occupied, boolean value) {
		if (view == null || !(view.getLayoutParams() instanceof LayoutParams)) {
			return;
		}
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		// A view shown at its temporary cell (a resize being tried) takes the cells there.
		int cellX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
		int cellY = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;
		for (int x = cellX; x < cellX + lp.cellHSpan && x < countX; x++) {
			for (int y = cellY; y < cellY + lp.cellVSpan && y < countY; y++) {
				if (x >= 0 && y >= 0) {
					occupied[x][y] = value;
				}
			}
		}
	}

	public void markCellsAsOccupiedForView(View view) {
		markCellsAsOccupiedForView(view, occupied);
	}

	public void markCellsAsUnoccupiedForView(View view) {
		markCellsAsUnoccupiedForView(view, occupied);
	}

	/** Marks the cells of view in grid (the layout's own or a scratch copy such as tmpOccupied). */
	public void markCellsAsOccupiedForView(View view, boolean[][] grid) {
		markCellsForView(view, grid, true);
	}

	public void markCellsAsUnoccupiedForView(View view, boolean[][] grid) {
		markCellsForView(view, grid, false);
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
		return LauncherModel.findVacantCell(occupied, vacant, spanX, spanY);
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
		if (invertIfRtl && isLayoutRtl()) {
			cellX = countX - cellX - 1;
		}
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
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The cell where the last touch went down (a tap on empty space is for it). */
	public void getTouchDownCell(int[] cell) {
		pointToCellExact(touchDownX, touchDownY, cell);
	}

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
		int width = fixedWidth > 0 ? fixedWidth : MeasureSpec.getSize(widthMeasureSpec);
		int height = fixedHeight > 0 ? fixedHeight : MeasureSpec.getSize(heightMeasureSpec);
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

	/**
	 * The first free area of spanX x spanY cells; its cell goes into cellXY.
	 */
	public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
		if (cellXY == null) {
			cellXY = new int[2];
		}
		return getVacantCell(cellXY, spanX, spanY);
	}

	/**
	 * Sets the cells that an app widget from the picker takes on this layout, from its provider's
	 * minimum size; other items keep their spans.
	 */
	public void calculateSpans(ItemInfo info) {
		if (info instanceof AppWidgetItemInfo && ((AppWidgetItemInfo) info).providerInfo != null) {
			android.appwidget.AppWidgetProviderInfo provider = ((AppWidgetItemInfo) info).providerInfo;
			int[] spans = Launcher.getSpanForSize(getContext(), provider.minWidth, provider.minHeight,
					android.appwidget.AppWidgetHostView.getDefaultPaddingForWidget(getContext(), provider.provider, null), this);
			info.spanX = spans[0];
			info.spanY = spans[1];
		}
	}

	/**
	 * The cell whose spanX x spanY area is nearest to the pixel (pixelX, pixelY), taken or not.
	 */
	public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
		if (result == null) {
			result = new int[2];
		}
		// The point is where the area's centre should go: move it to the area's top-left cell.
		pixelX -= (cellWidth + widthGap) * (spanX - 1) / 2f;
		pixelY -= (cellHeight + heightGap) * (spanY - 1) / 2f;
		double bestDistance = Double.MAX_VALUE;
		result[0] = -1;
		result[1] = -1;
		int[] point = new int[2];
		for (int y = 0; y < countY - (spanY - 1); y++) {
			for (int x = 0; x < countX - (spanX - 1); x++) {
				cellToPoint(x, y, point);
				double distance = Math.hypot(point[0] + cellWidth / 2 - pixelX, point[1] + cellHeight / 2 - pixelY);
				if (distance < bestDistance) {
					bestDistance = distance;
					result[0] = x;
					result[1] = y;
				}
			}
		}
		return result;
	}

	/**
	 * Moves child to the cell (cellX, cellY), sliding it there over duration ms after delay ms;
	 * false when child is not an item of this layout.
	 */
	public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int delay,
			boolean permanent, boolean adjustOccupied) {
		if (child == null || child.getParent() != shortcutsAndWidgets) {
			return false;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int[] from = new int[2];
		int[] to = new int[2];
		cellToPoint(lp.useTmpCoords ? lp.tmpCellX : lp.cellX, lp.useTmpCoords ? lp.tmpCellY : lp.cellY, from);
		cellToPoint(cellX, cellY, to);
		if (adjustOccupied) {
			markCellsForView(child, false);
		}
		if (permanent) {
			lp.cellX = cellX;
			lp.cellY = cellY;
			ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
			if (info != null) {
				info.cellX = cellX;
				info.cellY = cellY;
			}
		} else {
			lp.tmpCellX = cellX;
			lp.tmpCellY = cellY;
		}
		if (adjustOccupied) {
			for (int x = cellX; x < cellX + lp.cellHSpan && x < countX; x++) {
				for (int y = cellY; y < cellY + lp.cellVSpan && y < countY; y++) {
					occupied[x][y] = true;
				}
			}
		}
		shortcutsAndWidgets.requestLayout();
		child.setTranslationX(from[0] - to[0]);
		child.setTranslationY(from[1] - to[1]);
		child.animate().translationX(0f).translationY(0f).setDuration(duration).setStartDelay(delay);
		return true;
	}

	/**
	 * Whether the spanX x spanY area at (cellX, cellY) is free but for ignoreView; on commit the
	 * view takes it for good, else it shows there for now (useTmpCoords).
	 */
	public boolean createAreaForResize(int cellX, int cellY, int spanX, int spanY, View ignoreView,
			int[] direction, boolean commit) {
		if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
			return false;
		}
		markCellsForView(ignoreView, false);
		boolean free = true;
		for (int x = cellX; x < cellX + spanX && free; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					free = false;
					break;
				}
			}
		}
		LayoutParams lp = (LayoutParams) ignoreView.getLayoutParams();
		if (free) {
			if (commit) {
				lp.cellX = cellX;
				lp.cellY = cellY;
				lp.useTmpCoords = false;
			} else {
				lp.useTmpCoords = true;
			}
			lp.tmpCellX = cellX;
			lp.tmpCellY = cellY;
			for (int x = cellX; x < cellX + spanX; x++) {
				for (int y = cellY; y < cellY + spanY; y++) {
					occupied[x][y] = true;
				}
			}
		} else {
			markCellsForView(ignoreView, true);
		}
		shortcutsAndWidgets.requestLayout();
		return free;
	}

	/**
	 * How far view could grow into free cells: columns to the left, rows above, columns to the
	 * right and rows below, in expandability.
	 */
	public void getExpandability(View view, int[] expandability) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		int left = 0;
		while (lp.cellX - left - 1 >= 0 && isColumnFree(lp.cellX - left - 1, lp.cellY, lp.cellVSpan)) {
			left++;
		}
		int right = 0;
		while (lp.cellX + lp.cellHSpan + right < countX
				&& isColumnFree(lp.cellX + lp.cellHSpan + right, lp.cellY, lp.cellVSpan)) {
			right++;
		}
		int top = 0;
		while (lp.cellY - top - 1 >= 0 && isRowFree(lp.cellY - top - 1, lp.cellX, lp.cellHSpan)) {
			top++;
		}
		int bottom = 0;
		while (lp.cellY + lp.cellVSpan + bottom < countY
				&& isRowFree(lp.cellY + lp.cellVSpan + bottom, lp.cellX, lp.cellHSpan)) {
			bottom++;
		}
		if (expandability.length >= 4) {
			expandability[0] = left;
			expandability[1] = top;
			expandability[2] = right;
			expandability[3] = bottom;
		}
	}

	private boolean isColumnFree(int x, int cellY, int spanY) {
		for (int y = cellY; y < cellY + spanY && y < countY; y++) {
			if (occupied[x][y]) {
				return false;
			}
		}
		return true;
	}

	private boolean isRowFree(int y, int cellX, int spanX) {
		for (int x = cellX; x < cellX + spanX && x < countX; x++) {
			if (occupied[x][y]) {
				return false;
			}
		}
		return true;
	}

	/** Lays the items out at their temporary cells (true) or back at their own (false). */
	public void setUseTempCoords(boolean useTempCoords) {
		for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) shortcutsAndWidgets.getChildAt(i).getLayoutParams();
			lp.useTmpCoords = useTempCoords;
		}
		shortcutsAndWidgets.requestLayout();
	}

	/** Whether a dragged item is over this layout (its drop would land here). */
	protected boolean isDragOverlapping;
	/** The cell the dragged item is over, -1 when none. */
	protected final int[] dragCell = { -1, -1 };
	/** The places of the last drop outlines, taken in turn; hoverFrame is the one in use. */
	protected final Rect[] hoverFrames = new Rect[4];
	protected int hoverFrame;

	public void setIsDragOverlapping(boolean isDragOverlapping) {
		this.isDragOverlapping = isDragOverlapping;
	}

	/** A drag came over this layout. */
	public void onDragEnter() {
	}

	/** A drag left this layout: it is over no cell any more. */
	public void onDragExit() {
		dragCell[0] = -1;
		dragCell[1] = -1;
	}

	/** No drag outlines are drawn on the cells, so there is none to clear; the cells redraw. */
	public void clearDragOutlines() {
		selectedBitmap = null;
		invalidate();
	}

	/**
	 * Shows bitmap centred over the spanX x spanY cells at (cellX, cellY), under the items, until
	 * clearDragOutlines (the drawer marks the icon a search found so).
	 */
	public void visualizeSelectedLocation(View v, android.graphics.Bitmap bitmap, int cellX, int cellY,
			int spanX, int spanY, android.graphics.Point dragOffset, Rect dragRegion, boolean resize) {
		selectedBitmap = bitmap;
		int left = getPaddingLeft() + cellX * (cellWidth + widthGap);
		int top = getPaddingTop() + cellY * (cellHeight + heightGap);
		selectedRect.set(left, top, left + spanX * cellWidth + (spanX - 1) * widthGap,
				top + spanY * cellHeight + (spanY - 1) * heightGap);
		invalidate();
	}

	/** Shows the ring of a folder that would take the dragged item. */
	public void showFolderAccept(FolderIcon.FolderRingAnimator fra) {
		if (!folderOuterRings.contains(fra)) {
			folderOuterRings.add(fra);
		}
		invalidate();
	}

	public void hideFolderAccept(FolderIcon.FolderRingAnimator fra) {
		folderOuterRings.remove(fra);
		invalidate();
	}

	/**
	 * Marks the cell that an open folder's icon left, drawn with the leave-behind picture whose
	 * top is at top.
	 */
	public void setFolderLeaveBehindCell(int x, int y, int top) {
		folderLeaveBehindCell[0] = x;
		folderLeaveBehindCell[1] = y;
		folderLeaveBehindTop = top;
		invalidate();
	}

	public void clearFolderLeaveBehind() {
		folderLeaveBehindCell[0] = -1;
		folderLeaveBehindCell[1] = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] point = new int[2];
		for (FolderIcon.FolderRingAnimator fra : folderOuterRings) {
			Drawable d = FolderIcon.FolderRingAnimator.sSharedInnerRingDrawable;
			if (d == null) {
				continue;
			}
			cellToPoint(fra.mCellX, fra.mCellY, point);
			int w = (int) fra.mInnerRingWidth;
			int h = (int) fra.mInnerRingHeight;
			int left = point[0] + (cellWidth - w) / 2;
			int top = point[1] + (cellHeight - h) / 2;
			d.setBounds(left, top, left + w, top + h);
			d.draw(canvas);
		}
		if (folderLeaveBehindCell[0] >= 0 && FolderIcon.sSharedFolderLeaveBehind != null) {
			Drawable d = FolderIcon.sSharedFolderLeaveBehind;
			cellToPoint(folderLeaveBehindCell[0], folderLeaveBehindCell[1], point);
			int size = Math.min(cellWidth, cellHeight);
			int left = point[0] + (cellWidth - size) / 2;
			int top = folderLeaveBehindTop;
			d.setBounds(left, top, left + size, top + size);
			d.draw(canvas);
		}
		if (selectedBitmap != null) {
			canvas.drawBitmap(selectedBitmap, selectedRect.centerX() - selectedBitmap.getWidth() / 2f,
					selectedRect.centerY() - selectedBitmap.getHeight() / 2f, null);
		}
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
		/** A cell the item shows at for now (while a resize is tried), used when useTmpCoords is set. */
		public int tmpCellX;
		public int tmpCellY;
		public boolean useTmpCoords;
		/** While false, setup leaves x and y to whoever moves the item (an animation). */
		public boolean isLockedToGrid = true;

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
			if (!isLockedToGrid) {
				return;
			}
			int myCellX = useTmpCoords ? tmpCellX : cellX;
			int myCellY = useTmpCoords ? tmpCellY : cellY;
			x = myCellX * (cellWidth + widthGap) + leftMargin;
			y = myCellY * (cellHeight + heightGap) + topMargin;
		}

		/** x and y as properties, so an animator can move the item. */
		public void setX(int x) {
			this.x = x;
		}

		public int getX() {
			return x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return y;
		}
	}
}
