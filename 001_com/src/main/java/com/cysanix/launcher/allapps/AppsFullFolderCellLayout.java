/*
 * Sizes a cell grid from the device profile and from the space it is given, spreads the leftover
 * space into gaps, and stops move-hint animations on views as they are removed. onMeasure first
 * settles the cell size, then the gap size, then measures every child against the full inner area.
 * Each removal override stops animations for the affected views before handing off to CellLayout,
 * while those views can still be found.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.DeviceProfile;
import com.cysanix.launcher.LauncherApp;

public class AppsFullFolderCellLayout extends CellLayout {
    public AppsFullFolderCellLayout(Context context) {
        super(context);
    }

    public AppsFullFolderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsFullFolderCellLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The device profile comes from the application-wide dynamic grid, so cell sizing follows
        // it rather than anything set on this view.
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        // The height is raised to fit every row at the current cell height and gap: 5 rows of 100
        // px, 4 gaps of 10 px and 20 px of padding need 560 px, so a 500 px spec still yields 560.
        // Width gets no such floor.
        int minHeightSpec = Math.max(heightSpecSize,
                getPaddingTop() + getPaddingBottom() +
                        (getCountY() * cellHeight) + ((getCountY() - 1) * heightGap));
        int minWidthSpec = widthSpecSize;

        int numWidthGaps = getCountX() - 1;
        int numHeightGaps = getCountY() - 1;

        int hSpace = minWidthSpec - (getPaddingLeft() + getPaddingRight());
        int vSpace = minHeightSpec - (getPaddingTop() + getPaddingBottom());
        // Cells are recomputed only when no fixed cell size is set, and children hear of the new
        // size only when a value actually changed.
        if (getFixedCellWidth() < 0 || getFixedCellHeight() < 0) {
            cellWidth = grid.calculateCellWidth(hSpace, getCountX());
            cellHeight = grid.calculateCellHeight(vSpace, getCountY());

            if (cellWidth != this.cellWidth || cellHeight != this.cellHeight) {
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
                shortcutsAndWidgets.setCellDimensions(this.cellWidth, this.cellHeight, widthGap,
                        heightGap, getCountX(), getCountY());
            }
        }
        int newWidth;
        int newHeight;

        // A fixed overall size wins; otherwise an UNSPECIFIED spec on either axis hands the whole
        // pass to CellLayout and skips everything below, including the gap update.
        if (getFixedWidth() > 0 && getFixedHeight() > 0) {
            newWidth = getFixedWidth();
            newHeight = getFixedHeight();
        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED ||
                heightSpecMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else {
            newWidth = hSpace;
            newHeight = vSpace;
        }

        // Negative original gaps mean the gaps are derived: with hSpace 1000 and 4 cells of 200
        // px, 200 px is left for 3 gaps, giving 66 px each, capped at getMaxGap(). A single column
        // or row gets gap 0, which also avoids dividing by zero.
        if (getOriginalWidthGap() < 0 || getOriginalHeightGap() < 0) {
            // free space left after the (possibly updated) cells, spread over the gaps
            int hFreeSpace = hSpace - (getCountX() * this.cellWidth);
            int vFreeSpace = vSpace - (getCountY() * this.cellHeight);
            this.widthGap = Math.min(getMaxGap(), numWidthGaps > 0 ? (hFreeSpace / numWidthGaps) : 0);
            this.heightGap = Math.min(getMaxGap(), numHeightGaps > 0 ? (vFreeSpace / numHeightGaps) : 0);
            shortcutsAndWidgets.setCellDimensions(this.cellWidth, this.cellHeight, widthGap,
                    heightGap, getCountX(), getCountY());
        } else {
            this.widthGap = getOriginalWidthGap();
            this.heightGap = getOriginalHeightGap();
        }
        int maxW = 0;
        int maxH = 0;

        // Every child gets the same EXACTLY spec for the whole inner area, or for the fixed size,
        // and the largest measured size is kept for the fixed-size case below.
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            maxW = Math.max(maxW, childMeasuredWidth);
            maxH = Math.max(maxH, childMeasuredHeight);
        }

        // With a fixed size, the layout reports its largest child; otherwise it reports the spec
        // width and the possibly raised height.
        if (getFixedWidth() > 0 && getFixedHeight() > 0) {
            setMeasuredDimension(maxW, maxH);
        } else {
            setMeasuredDimension(minWidthSpec, minHeightSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Animations are completed and cleared before the base class detaches or drops any view.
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
        // The index refers to the children of the shortcuts-and-widgets container, so the view is
        // fetched there before removal shifts indexes.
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
        // Animations are stopped for every view from start to start + count - 1 before any is
        // removed, since removal would shift the indexes.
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
