package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A grid page of the drawer and its folders: its item views sit in cells of one size, in an
 * inner container, and carry the marks of the drawer's selection.
 */
public abstract class AbstractCellLayout extends ViewGroup {

	private boolean blockMultiSelDrawing;
	private final ArrayList<AbstractFolderIcon.FolderPreview> folderPreviews = new ArrayList<AbstractFolderIcon.FolderPreview>();
	private final Rect previewRect = new Rect();

	public AbstractCellLayout(Context context) {
		this(context, null);
	}

	public AbstractCellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract int getCellCountX();

	public abstract int getCellCountY();

	/** The item view whose cell is (x, y), or null. */
	public abstract View getChildAtCell(int x, int y);

	public abstract int getPageChildCount();

	public abstract View getChildOnPageAt(int i);

	/** Clears the pressed and focused look of the item views. */
	public void clearSelection() {
		for (int i = 0; i < getPageChildCount(); i++) {
			View child = getChildOnPageAt(i);
			child.setPressed(false);
			child.setSelected(false);
		}
	}

	/** Clears the picked marks of the item views. */
	public void deactivateCells() {
		for (int i = 0; i < getPageChildCount(); i++) {
			getChildOnPageAt(i).setActivated(false);
		}
	}

	/** Redraws the picked marks. */
	public void invalidateSelection() {
		for (int i = 0; i < getPageChildCount(); i++) {
			getChildOnPageAt(i).invalidate();
		}
	}

	/** While set (during a drag), the picked marks are not drawn. */
	public void setBlockMultiSelDrawing(boolean block) {
		if (blockMultiSelDrawing != block) {
			blockMultiSelDrawing = block;
			invalidateSelection();
		}
	}

	public boolean isMultiSelDrawingBlocked() {
		return blockMultiSelDrawing;
	}

	/** The position of a view in a cell of the grid. */
	/** Shows the ring of a drawer folder that would take the dragged item, under the folder's cell. */
	public void showFolderAccept(AbstractFolderIcon.FolderPreview preview) {
		if (!folderPreviews.contains(preview)) {
			folderPreviews.add(preview);
		}
		invalidate();
	}

	public void hideFolderAccept(AbstractFolderIcon.FolderPreview preview) {
		folderPreviews.remove(preview);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (AbstractFolderIcon.FolderPreview preview : folderPreviews) {
			View v = getChildAtCell(preview.cellX, preview.cellY);
			Drawable ring = preview.outerDrawable;
			if (v == null || ring == null) {
				continue;
			}
			previewRect.set(0, 0, v.getWidth(), v.getHeight());
			offsetDescendantRectToMyCoords(v, previewRect);
			int w = Math.round(preview.outerWidth > 0 ? preview.outerWidth : v.getWidth());
			int h = Math.round(preview.outerHeight > 0 ? preview.outerHeight : v.getHeight());
			int cx = previewRect.centerX();
			int cy = previewRect.centerY();
			ring.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			ring.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		public int cellHSpan = 1;
		public int cellVSpan = 1;

		/** Where a drag would move the view (used while useTmpCoords is set). */
		public int tmpCellX;
		public int tmpCellY;
		public boolean useTmpCoords;

		public boolean isDragging;
		public boolean dropped;

		/** The cell the view had before a drag. */
		public int oldX;
		public int oldY;

		/** Left and top of the view in its container, set by setup(). */
		public int x;
		public int y;

		/** Any object the layout keeps with the view's place (copied with the place). */
		private Object tag;

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(LayoutParams source) {
			super(source);
			cellX = source.cellX;
			cellY = source.cellY;
			cellHSpan = source.cellHSpan;
			cellVSpan = source.cellVSpan;
			tag = source.tag;
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}

		/** Works out the view's size and place from its cell. */
		public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
			int cx = useTmpCoords ? tmpCellX : cellX;
			int cy = useTmpCoords ? tmpCellY : cellY;
			width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
			height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
			x = cx * (cellWidth + widthGap) + leftMargin;
			y = cy * (cellHeight + heightGap) + topMargin;
		}

		// Setters for the property animation of the view's place.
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
