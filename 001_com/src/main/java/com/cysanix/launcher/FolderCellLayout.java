/*
 * Lays out a folder's items on a fixed 4 by 4 cell grid. Cell sizes come from the device profile's
 * folder cell size, and the gaps come from the folder preview padding. Every child is laid out
 * across the whole grid area. Every removal path first stops move-hint animations on the views
 * being removed, so no hint animation is left running on a view that has gone.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FolderCellLayout extends CellLayout {
    /**
     * The 4 by 4 grid holds 16 cells, the same as FolderContent.MAX_ITEM_COUNT_PER_PAGE, so one
     * page of 16 items always fits one grid.
     */
    final int defaultCountX = 4;

    final int defaultCountY = 4;

    public FolderCellLayout(Context context) {
        this(context, null);
    }

    public FolderCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        countX = defaultCountX;
        countY = defaultCountY;

        // The occupancy arrays are allocated again here because the grid counts were only set
        // after the superclass constructor had run.
        occupied = new boolean[countX][countY];
        tmpOccupied = new boolean[countX][countY];

        // The horizontal gap is three times the padding and the vertical gap equals it, so a
        // padding of 8 px gives widthGap 24 and heightGap 8.
        widthGap = (int) (getResources().getDimensionPixelSize(R.dimen.folder_preview_padding) * 3.0f);
        heightGap = getResources().getDimensionPixelSize(R.dimen.folder_preview_padding);

        defaultWidthGap = widthGap;
        defaultHeightGap = heightGap;

        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        folderCellWidth = cellWidth = grid.folderCellWidthPx;
        // Cell height adds the minimum icon padding to the profile's folder cell height, while
        // cell width is used unchanged.
        cellHeight = folderCellHeight = grid.folderCellHeightPx + getResources().getDimensionPixelSize(R.dimen.workspace_icon_min_padding);

        // Passes the final cell size and gaps to the shortcuts container so that its children are
        // measured on the same grid.
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The l, t, r and b arguments are ignored; each child spans the full grid from the
            // top-left padding. With cellWidth 100, widthGap 24 and countX 4 the width is 4*100 +
            // 3*24 = 472 plus the right padding.
            child.layout(left, top, left + (countX * cellWidth) + ((countX - 1) * widthGap)
                    + getPaddingRight(), top + (countY * cellHeight) + ((countY - 1) * heightGap)
                    + getPaddingBottom());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hint animations are completed before detaching so none keeps running on a view that is
        // no longer attached.
        completeAndClearMoveHintAnimations();
        super.onDetachedFromWindow();
    }

    @Override
    public void removeAllViews() {
        completeAndClearMoveHintAnimations();
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        completeAndClearMoveHintAnimations();
        super.removeAllViewsInLayout();
    }

    
    @Override
    public void removeViewWithoutMarkingCells(View view) {
        stopMoveHintAnimation(view);
        super.removeViewWithoutMarkingCells(view);
    }

    @Override
    public void removeView(View view) {
        stopMoveHintAnimation(view);
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        // The child is looked up by index before the superclass removes it, because after removal
        // the same index would point at a different child.
        stopMoveHintAnimation(getShortcutsAndWidgets().getChildAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        stopMoveHintAnimation(view);
        super.removeViewInLayout(view);
    }
    
    @Override
    public void removeViews(int start, int count) {
        // Stops the hint on each child in the range before the batch removal, while the indices
        // still refer to those children.
        for (int i = start; i < start + count; i++) {
        	stopMoveHintAnimation(getShortcutsAndWidgets().getChildAt(i));
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
        	stopMoveHintAnimation(getShortcutsAndWidgets().getChildAt(i));
        }
        super.removeViewsInLayout(start, count);
    }
}
