/*
 * Holds a grid page of child views and keeps a boolean occupancy map of its cells. It answers hit
 * tests that split a cell into left, center and right zones, and it moves children between cells.
 * A move frees the old cell, occupies the target and computes the new pixel corner through
 * setupLp. It then animates the layout params' x and y from the old corner to the new one,
 * recording each animator in moveHintAnimations. Each removal override here stops or completes
 * hint animations for the affected children before delegating to the parent class, and page
 * accessors return 0, null or -1 when the children container is null.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.cysanix.launcher.allapps.WobbleAnimator;
import com.cysanix.launcher.datasource.db.CategoryDatabase;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Stack;

public class AppsCustomizeCellLayout extends CellLayout implements PageChildrenHost {
    /**
     * Result codes of hitTestCell, telling whether a point lies outside the tested cell or in its
     * left, center or right zone.
     */
    public static int OUT_OF_CELL = 0;
    public static int LEFT_PART_IN_CELL = 1;
    public static int CENTER_PART_IN_CELL = 2;
    public static int RIGHT_PART_IN_CELL = 3;

    /**
     * Grid size set by setCellCount; fillCells clamps its writes to it.
     */
    private int cellCountX;
    private int cellCountY;

    /**
     * Scratch rectangle reused by hitTestCell so each hit test avoids an allocation; its contents
     * only mean something during one call.
     */
    private final Rect cellRect = new Rect();

    private HashMap<View, WobbleAnimator> viewHolders = new HashMap<>();
    /**
     * Running move animations keyed by the child's layout params, so a later move of the same
     * child can cancel the earlier one and the end listener can drop the entry.
     */
    private final HashMap<LayoutParams, Animator> moveHintAnimations = new HashMap<LayoutParams, Animator>();
    private final Stack<Rect> rectStack = new Stack<Rect>();

    public AppsCustomizeCellLayout(Context context) {
        super(context);
    }

    @Override
    public void removeAllViewsOnPage() {
        // Hint animations are finished before the children go, so no animator keeps driving the
        // layout params of removed views.
        completeAndClearMoveHintAnimations();
        if (getShortcutsAndWidgets() != null) {
            getShortcutsAndWidgets().removeAllViews();
        }

        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void removeViewOnPageAt(int index) {
        // The child is looked up before removal, because after removeViewAt the same index names
        // another view or none.
        stopMoveHintAnimation(getChildOnPageAt(index));
        if (getShortcutsAndWidgets() != null) {
            getShortcutsAndWidgets().removeViewAt(index);
        }
    }

    @Override
    public int getPageChildCount() {
        return getShortcutsAndWidgets() != null ? getShortcutsAndWidgets().getChildCount() : 0;
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getShortcutsAndWidgets() != null ? getShortcutsAndWidgets().getChildAt(i) : null;
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return getShortcutsAndWidgets() != null ? getShortcutsAndWidgets().indexOfChild(v) : -1;
    }

    /**
     * Reads the container directly, so unlike the page accessors above it expects
     * getShortcutsAndWidgets to be non-null.
     */
    public void resetChildrenOnKeyListeners() {
        ShortcutAndWidgetContainer childrenLayout = getShortcutsAndWidgets();
        int childCount = childrenLayout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            childrenLayout.getChildAt(j).setOnKeyListener(null);
        }
    }

    @Override
    public void setIsDragOverlapping(boolean isDragOverlapping) {
        // Redraws only when the flag actually changes, so repeated calls with the same value cost
        // nothing.
        if (this.isDragOverlapping != isDragOverlapping) {
            this.isDragOverlapping = isDragOverlapping;
            invalidate();
        }
    }

    @Override
    public void onDragExit() {
        // Invalidate the drag data
        dragCell[0] = -1;
        dragCell[1] = -1;
        // A dragCell of -1 means no cell is targeted; hoverFrame steps cyclically, e.g. with two
        // frames 0, 1, 0, so the next hover uses the other frame.
        hoverFrame = (hoverFrame + 1) % hoverFrames.length;
    }

    @Override
    public void onDragEnter() {

    }

    @Override
    public void markCellsAsOccupiedForView(View view, boolean[][] occupied) {
        // Views that are null or parented elsewhere are ignored, so their layout params never
        // touch this page's map.
        if (view == null || view.getParent() != shortcutsAndWidgets) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, occupied, true);
    }

    @Override
    public void cellToPoint(int cellX, int cellY, int[] result) {
        int hStartPadding = getPaddingLeft();
        int vStartPadding = getPaddingTop();

        // Centre of a cell, e.g. left padding 10, cellWidth 80, widthGap 8 and cellX 2 give 10 + 2
        // * 88 + 40 = 226.
        result[0] =  hStartPadding + cellX * (cellWidth + widthGap) + cellWidth / 2;
        result[1] =  vStartPadding + cellY * (cellHeight + heightGap) + cellHeight / 2;
    }

    @Override
    public void markCellsAsUnoccupiedForView(View view, boolean[][] occupied) {
        if (view == null || view.getParent() != shortcutsAndWidgets) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, occupied, false);
    }

    /**
     * A negative origin marks an unplaced item and writes nothing; spans are clipped to the grid,
     * e.g. cellX 3 with span 2 on four columns writes only column 3. The map is indexed [x][y].
     */
    private void fillCells(int cellX, int cellY, int cellHSpan, int cellVSpan, boolean[][] occupied, boolean value) {
        if (cellX < 0 || cellY < 0) return;
        for (int x = cellX; x < cellX + cellHSpan && x < cellCountX; x++) {
            for (int y = cellY; y < cellY + cellVSpan && y < cellCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    /**
     * margins[0] and margins[1] are fractions of cellWidth ending the left zone and starting the
     * right zone; with cellWidth 100 and margins 0.25 and 0.75, a point 30 px into the cell is
     * CENTER and one 80 px in is RIGHT.
     */
    int hitTestCell(int xPresentation, int yPresentation, int x, int y, float[] margins) {
        int hStartPadding = getPaddingLeft();
        int vStartPadding = getPaddingTop();

        cellRect.left = hStartPadding + x * (cellWidth + widthGap);
        cellRect.top = vStartPadding + y * (cellHeight + heightGap);
        cellRect.right = cellRect.left + cellWidth;
        cellRect.bottom = cellRect.top + cellHeight;

        if (!cellRect.contains(xPresentation, yPresentation)) {
            return OUT_OF_CELL;
        }

        cellRect.right = (int) (cellRect.left + cellWidth * margins[0]);

        if (cellRect.contains(xPresentation, yPresentation)) {
            return LEFT_PART_IN_CELL;
        }

        // The full right edge is restored first, since the left-zone test overwrote it; points
        // between both zones fall through to CENTER.
        cellRect.right = hStartPadding + x * (cellWidth + widthGap) + cellWidth;
        cellRect.left = (int) (cellRect.left + cellWidth * margins[1]);

        return cellRect.contains(xPresentation, yPresentation) ? RIGHT_PART_IN_CELL : CENTER_PART_IN_CELL;
    }

    public void setCellCount(int xCount, int yCount) {
        cellCountX = xCount;
        cellCountY = yCount;
        // New arrays sized to the new grid discard the old occupancy, which the loop below
        // rebuilds from the current children.
        occupied = (boolean[][]) Array.newInstance(boolean.class, new int[] {cellCountX, cellCountY});
        tmpOccupied = (boolean[][]) Array.newInstance(boolean.class, new int[] {cellCountX, cellCountY});
        rectStack.clear();

        // Mark the cells of the current children that fit into the new grid as occupied
        int pageChildCount = getPageChildCount();
        for (int i = 0; i < pageChildCount; i++) {
            View child = getChildOnPageAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Children whose cell lies past the new grid stay unmarked.
            if (lp.cellX < xCount && lp.cellY < yCount){
                try {
                    occupied[lp.cellX][lp.cellY] = true;
                } catch (Exception e){}
            }
        }

        requestLayout();
    }

    /**
     * Returns false without changes when the target is past the grid, the child is not in this
     * page's container or the target cell is taken; otherwise returns true, animating only when
     * duration is non-zero.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int startDelay) {
        final ShortcutAndWidgetContainer clc = shortcutsAndWidgets;

        if (cellX >= occupied.length || cellY >= occupied[cellX].length) {
            return false;
        }

        int index = clc.indexOfChild(child);
        if (index == -1 || occupied[cellX][cellY]) return false;
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();

        // Cancel any previous animations for this view
        if (moveHintAnimations.containsKey(lp)) {
            // Cancelling first makes the old listener see wasCancelled, so it will not lock the
            // child into its old target.
            moveHintAnimations.get(lp).cancel();
            moveHintAnimations.remove(lp);
        }

        // Current top left corner of the child
        final int childLeft = lp.x;
        // Saved now because setupLp below rewrites lp.x and lp.y for the new cell.
        final int childTop = lp.y;

        // Free the cell we are moving from and occupy the target cell
        if (lp.cellX >= 0 && lp.cellX < occupied.length
                && lp.cellY >= 0 && lp.cellY < occupied[lp.cellX].length) {
            // The old cell is freed only when it is inside the grid, since an unplaced child has
            // no cell to free.
            occupied[lp.cellX][lp.cellY] = false;
        }
        occupied[cellX][cellY] = true;

        // setupLp runs with the flag set so it computes x and y from the new cell; clearing it
        // afterwards leaves x and y for the animation to drive.
        lp.isLockedToGrid = true;
        lp.cellX = cellX;
        lp.cellY = cellY;
        clc.setupLp(lp);
        lp.isLockedToGrid = false;

        // Find the top left corner of the rect the child will occupy
        final int childrenTop = lp.y;
        final int childrenLeft = lp.x;

        // Start the animation from the old position
        lp.x = childLeft;
        // Putting the old corner back makes the first frame start where the child already is.
        lp.y = childTop;

        child.requestLayout();

        // Animate the view from its old position to its new one
        if (duration == 0) {
            // No animation requested: lock the child into its new cell right away
            lp.isLockedToGrid = true;
            // The move counts as done even though no animator was registered.
            return true;
        } else {
            // The animator sets x and y on the layout params object, e.g. from (40, 0) to (128, 0)
            // for a one-cell move right.
            PropertyValuesHolder x = PropertyValuesHolder.ofInt("x", childLeft, childrenLeft);
            PropertyValuesHolder y = PropertyValuesHolder.ofInt("y", childTop, childrenTop);

            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(lp, x, y);
            oa.setDuration(duration);
            // Registered before start so a later move or removal can find and cancel it.
            moveHintAnimations.put(lp, oa);
            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame relayouts the child so the updated lp.x and lp.y take effect.
                    child.requestLayout();
                }
            });
            oa.addListener(new AnimatorListenerAdapter() {
                boolean wasCancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    // If the animation was cancelled, it means that another animation
                    // has interrupted this one, and we don't want to lock the item into
                    // place just yet.
                    if (!wasCancelled) {
                        lp.isLockedToGrid = true;
                    }
                    // The entry is dropped whether the animation finished or was cancelled.
                    if (moveHintAnimations.containsKey(lp)) {
                        moveHintAnimations.remove(lp);
                    }

                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    wasCancelled = true;
                }
            });
            // A start delay lets callers stagger several moves.
            oa.setStartDelay(startDelay);
            oa.start();
            return true;
        }
    }

    public ShortcutAndWidgetContainer getChildrenLayout() {
        return shortcutsAndWidgets;
    }

    @Override
    public void startMoveHintAnimations() {
        for (int i = 0; i < getPageChildCount(); i++) {
            if (i == 0) {
                // Only the first child is checked for this skip.
                ItemInfo info = (ItemInfo) getChildOnPageAt(i).getTag();
                // The first child is skipped when it is a folder of category 101
                if (info instanceof FolderInfo && ((FolderInfo) info).categoryId == CategoryDatabase.CATEGORY_ID_RECENTAPP) {
                    continue;
                }
            }

            startMoveHintAnimation(getChildOnPageAt(i));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Animations are completed before detaching so none keeps running on a detached page.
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
        // Looked up before the parent class removes it, while the index still points at this
        // child.
        stopMoveHintAnimation(getChildOnPageAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        stopMoveHintAnimation(view);
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Children in the range are stopped before removal, since afterwards the indices point at
        // the views that moved down.
        for (int i = start; i < start + count; i++) {
            stopMoveHintAnimation(getChildOnPageAt(i));
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // Same as removeViews: stop each child's animation while its index is still valid.
        for (int i = start; i < start + count; i++) {
            stopMoveHintAnimation(getChildOnPageAt(i));
        }
        super.removeViewsInLayout(start, count);
    }


}
