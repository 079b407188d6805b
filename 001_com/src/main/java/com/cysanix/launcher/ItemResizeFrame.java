/*
 * Overlays a CellLayout item with a frame and four edge handles, and turns finger drags into pixel
 * bounds and then into cell spans. beginResizeAt picks the dragged edges from the touch point and
 * records the frame's bounds. resizeTo or applyResize then clamps the drag delta and moves the
 * frame through its DragLayer params, and updateCellSpan turns the pixel offset into span and
 * position changes that CellLayout.createAreaForResize must accept before they reach the item's
 * CellLayout params. commitResize stores the result through LauncherModel, and updateBounds,
 * posted from commitResize and resetResize, fits the frame back around the item. The edge flags,
 * clamped delta and cell offsets are shared across these calls, so beginResizeAt runs first in
 * each gesture.
 */
package com.cysanix.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.util.ResourceManager;

/**
 * Frame with drag handles that lets the user resize an item on a CellLayout.
 */
public class ItemResizeFrame extends FrameLayout {

	private View itemView;
	private ItemInfo itemInfo;
	private Launcher launcher;
	private CellLayout cellLayout;
	private DragLayer dragLayer;
	private Workspace workspace;
	private ResourceManager colorSource;

	private ImageView leftHandle;
	private ImageView rightHandle;
	private ImageView topHandle;
	private ImageView bottomHandle;

	/**
	 * Bit flags from the item's info. beginResizeAt tests each bit with a mask, while the
	 * constructor and updateBounds compare for exact equality, so a mode with both bits keeps all
	 * four handles.
	 */
	private int resizeMode;

	/**
	 * Default padding the widget provider keeps around its content; updateBounds subtracts it so
	 * the frame hugs the visible widget. It stays zero unless the item is a
	 * LauncherAppWidgetHostView with provider info.
	 */
	private int widgetPaddingLeft;
	private int widgetPaddingRight;
	private int widgetPaddingTop;
	private int widgetPaddingBottom;

	/**
	 * Depth of the strip along each edge that grabs that edge in beginResizeAt; clampDelta also
	 * keeps the frame at least two of these wide and tall.
	 */
	private int touchTargetWidth;

	/**
	 * Pixels the frame extends past the item on every side: handleInset dp, rounded up.
	 */
	private int totalPadding;
	
	/**
	 * Subtracted from the frame's Y in updateBounds; it is nonzero only for folder and text icons
	 * in the desktop container.
	 */
	private int topOffset;
	
	private int[] cellCoords = new int[4];

	private int minSpanX;
	private int minSpanY;
	/**
	 * Signed number of cells the dragged edge has already moved in this gesture, negative for left
	 * or up. updateCellSpan subtracts it so the next snap is measured from the last applied
	 * boundary.
	 */
	private int cellOffsetX;
	private int cellOffsetY;
	/**
	 * Negative half of the left handle's width, so the frame may overhang the drag layer by half a
	 * handle; updateBounds uses it for the top and bottom limits too. maxRight mirrors it on the
	 * right edge, using the drag layer width read at construction.
	 */
	private int minLeft;
	private int maxRight;

	/**
	 * Drag offset after clampDelta; an axis whose edges are not selected keeps its previous value.
	 */
	private int deltaX;
	private int deltaY;
	private boolean resizeLeft;
	private boolean resizeRight;
	private boolean resizeTop;
	private boolean resizeBottom;

    private LauncherAppWidgetHostView widgetView;

    final int animDuration = 150;

    /**
     * Frame bounds captured by beginResizeAt; every delta in a gesture is measured from them.
     */
    private int frameHeight;
    private int frameWidth;
    private int frameTop;
    private int frameLeft;
    /**
     * Pixel offset added to the delta in updateCellSpan; resetResize sets it from the applied cell
     * offsets.
     */
    private int baseX;
    private int baseY;

    final int handleInset = 24;

    // When the cell change boundaries, we update the span. We do so if the resized dimension
    // is more than 2/3 along the way to the next cell boundary.
    final float unusedStart = 0.0f;
    /**
     * Example: with a 100 px cell pitch, a 70 px drag gives 0.7 cells, which is above 0.66 and
     * rounds to a one-cell change; a 60 px drag gives 0.6 and changes nothing.
     */
    final float snapThreshold = 0.66f;
    final float unusedRatio = 0.5f;

    /**
     * Per-axis direction of the dragged edge, handed to createAreaForResize: -1 for left or top, 1
     * for right or bottom, 0 when that axis is not resized.
     */
    int[] spanDirection = new int[2];

    public ItemResizeFrame(Context context, ItemInfo itemInfo, View itemView, CellLayout cellLayout,
                           DragLayer dragLayer) {
        super(context);
        // The context has to be the Launcher activity, otherwise this cast throws.
        this.launcher = (Launcher) context;
        this.itemInfo = itemInfo;
        this.cellLayout = cellLayout;
        this.itemView = itemView;
        this.resizeMode = itemInfo.resizeMode;
        this.dragLayer = dragLayer;
        workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
        colorSource = LauncherApp.getInstance().getResourceManager();

        this.minSpanX = 1;
        this.minSpanY = 1;
        
        setBackgroundResource(R.drawable.widget_resize_frame_holo);
        setPadding(0, 0, 0, 0);

        // Set Lefthand Handler
        this.leftHandle = new ImageView(context);
        this.leftHandle.setImageResource(R.drawable.widget_resize_handle_left);
        // Each handle is anchored by gravity to the middle of its own edge.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(leftHandle, params);

        // Set RightHand Handler
        this.rightHandle = new ImageView(context);
        this.rightHandle.setImageResource(R.drawable.widget_resize_handle_right);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        		Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(this.rightHandle, params);

        // Set TopHand Handler
        this.topHandle = new ImageView(context);
        this.topHandle.setImageResource(R.drawable.widget_resize_handle_top);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        		Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        addView(this.topHandle, params);

        // Set BottomHand Handler
        this.bottomHandle = new ImageView(context);
        this.bottomHandle.setImageResource(R.drawable.widget_resize_handle_bottom);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        		Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(this.bottomHandle, params);

        widgetPaddingLeft = 0;
        widgetPaddingTop = 0;
        widgetPaddingRight = 0;
        widgetPaddingBottom = 0;

        // Check if it's an AppWidgetHostView so we can lookup the padding that
        // has been set

        if (itemView instanceof LauncherAppWidgetHostView) {
            final LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) itemView;
            AppWidgetProviderInfo pInfo = hostView.getAppWidgetInfo();
            if (pInfo != null) {
                // The padding is looked up from the provider's component, and the frame later
                // subtracts it on each side.
                Rect p = AppWidgetHostView.getDefaultPaddingForWidget(context, pInfo.provider, null);

                widgetPaddingLeft = p.left;
                widgetPaddingTop = p.top;
                widgetPaddingRight = p.right;
                widgetPaddingBottom = p.bottom;
            }

            widgetView = (LauncherAppWidgetHostView) itemView;
        } else if (itemView instanceof FolderIcon || itemView instanceof BubbleTextView) {
        	// -100 is the desktop container
        	if (this.itemInfo.container == -100L) {
        		// Icons on the desktop have the workspace's centering offset taken out of the
        		// frame position; icons in other containers use none.
        		topOffset = workspace.getTopForCenter();
        	} else {
        		topOffset = 0;
        	}
        }

        // Only an exact single-axis mode hides the handles of the other axis.
        if (resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
        	this.topHandle.setVisibility(View.GONE);
        	this.bottomHandle.setVisibility(View.GONE);
        } else if (resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
        	this.leftHandle.setVisibility(View.GONE);
        	this.rightHandle.setVisibility(View.GONE);
        }

        final float density = launcher.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the inset is ceil(24 * 2.0) = 48 px, which makes the touch strip
        // 96 px.
        totalPadding = (int) Math.ceil(handleInset * density);
        touchTargetWidth = 2 * totalPadding;
        
        // A 24 px wide handle gives -12.
        minLeft = -this.leftHandle.getDrawable().getIntrinsicWidth() / 2;
        maxRight = this.dragLayer.getWidth() - minLeft;
    }

    /**
     * Coordinates are local to this frame; returns whether any edge was hit. Example with a 96 px
     * strip on a 400 px wide frame: x = 50 selects the left edge and x = 350 the right edge. On a
     * frame narrower than 192 px both can be true, and the later code then favors left and top.
     */
    public boolean beginResizeAt(int x, int y) {
        boolean resizeHorizontally = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
        boolean resizeVertically = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;

        resizeLeft = x < touchTargetWidth && resizeHorizontally;
        resizeRight = x > getWidth() - touchTargetWidth && resizeHorizontally;
        resizeTop = y < touchTargetWidth && resizeVertically;
        resizeBottom = y > getHeight() - touchTargetWidth && resizeVertically;

        boolean anyBordersSelected = resizeLeft || resizeRight || resizeTop || resizeBottom;

        // Recorded once per gesture, so later deltas are relative to the bounds at touch-down.
        frameWidth = getMeasuredWidth();
        frameHeight = getMeasuredHeight();
        frameLeft = getLeft();
        frameTop = getTop();

        if (anyBordersSelected) {
            // Handles of unselected edges go transparent; updateBounds brings all of them back to
            // full alpha.
            leftHandle.setAlpha(resizeLeft ? 1.0f : 0.0f);
            rightHandle.setAlpha(resizeRight ? 1.0f : 0.0f);
            topHandle.setAlpha(resizeTop ? 1.0f : 0.0f);
            bottomHandle.setAlpha(resizeBottom ? 1.0f : 0.0f);
        }

        cellLayout.getExpandability(itemView, cellCoords);
        
        return anyBordersSelected;
    }

    /**
     * The parameters shadow the fields, and the clamped results go into this.deltaX and
     * this.deltaY. Left and top drags keep the frame inside the drag layer (left down to minLeft,
     * top to 0) and at least two touch strips wide or tall; right and bottom drags do the same
     * against maxRight and the drag layer height. Example: frameLeft 100, minLeft -12 and a raw
     * deltaX of -200 clamp to -112.
     */
    public void clampDelta(int deltaX, int deltaY) {
        if (resizeLeft) {
            this.deltaX = Math.max(minLeft - frameLeft, deltaX);
            this.deltaX = Math.min(frameWidth - touchTargetWidth * 2, this.deltaX);
        } else if (resizeRight) {
            this.deltaX = Math.min(maxRight - (frameLeft + frameWidth), deltaX);
            this.deltaX = Math.max(-frameWidth + touchTargetWidth * 2, this.deltaX);
        }
        if (resizeTop) {
            this.deltaY = Math.max(-frameTop, deltaY);
            this.deltaY = Math.min(frameHeight - touchTargetWidth * 2, this.deltaY);
        } else if (resizeBottom) {
            this.deltaY = Math.min(dragLayer.getHeight() - (frameTop + frameHeight), deltaY);
            this.deltaY = Math.max(-frameHeight + touchTargetWidth * 2, this.deltaY);
        }
    }

    public void resizeTo(int deltaX, int deltaY) {
        applyResize(deltaX, deltaY, false);
    }

    /**
     * Moving the left or top edge shifts x or y by the delta and shrinks the size by the same
     * amount, so the opposite edge stays put. commit is passed on to updateCellSpan.
     */
    public void applyResize(int deltaX, int deltaY, boolean commit) {
        clampDelta(deltaX, deltaY);

        DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();

        if (resizeLeft) {
            lp.x = frameLeft + this.deltaX;
            lp.width = frameWidth - this.deltaX;
        } else if (resizeRight) {
            lp.width = frameWidth + this.deltaX;
        }

        if (resizeTop) {
            lp.y = frameTop + this.deltaY;
            lp.height = frameHeight - this.deltaY;
        } else if (resizeBottom) {
            lp.height = frameHeight + this.deltaY;
        }

        updateCellSpan(commit);

        requestLayout();
    }
    
    /**
     * Tints the frame background and all four handles with the shared point color filter.
     */
    private void applyColorFilter(int spanX, int spanY) {
    	ColorFilter colorFilter = colorSource.getPointColorFilter();
    	Drawable background = this.getBackground();
    	background.setColorFilter(colorFilter);
    	this.leftHandle.setColorFilter(colorFilter);
    	this.topHandle.setColorFilter(colorFilter);
    	this.rightHandle.setColorFilter(colorFilter);
    	this.bottomHandle.setColorFilter(colorFilter);
    }

    private void updateCellSpan(boolean commit) {
        int countX = cellLayout.getCellCountX();
        int countY = cellLayout.getCellCountY();

        // Cell pitch: one cell plus one gap.
        int cellWidth = cellLayout.getCellWidth() + cellLayout.getWidthGap();
        int cellHeight = cellLayout.getCellHeight() + cellLayout.getHeightGap();

        // Total pixel movement of the dragged edge since the baseline set by resetResize.
        int left = baseX + deltaX;
        int top = baseY + deltaY;
        // Movement in cells, minus the cells already applied this gesture. Example: pitch 100,
        // baseX 0, deltaX 170 and cellOffsetX 0 give 1.7, which rounds to 2. Once those two cells
        // are applied cellOffsetX is 2, so a later deltaX of 180 gives -0.2 and no further change.
        final float xThreshold = (left * 1.0f) / cellWidth - cellOffsetX;
        final float yThreshold = (top * 1.0f) / cellHeight - cellOffsetY;

        int hSpanDelta = 0;
        int vSpanDelta = 0;

        if (Math.abs(xThreshold) > snapThreshold) {
            hSpanDelta = Math.round(xThreshold);
        }
        if (Math.abs(yThreshold) > snapThreshold) {
            vSpanDelta = Math.round(yThreshold);
        }

        // A commit goes ahead even when no span change is pending, so the final placement is
        // handed to CellLayout.
        if (commit || hSpanDelta != 0 || vSpanDelta != 0) {
            CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) itemView.getLayoutParams();

            int spanX = cellLp.cellHSpan;
            int spanY = cellLp.cellVSpan;

            // While the temporary coordinates are in use they hold the item's current position.
            int cellX = cellLp.useTmpCoords ? cellLp.tmpCellX : cellLp.cellX;
            int cellY = cellLp.useTmpCoords ? cellLp.tmpCellY : cellLp.cellY;

            int hSpanIncrease = 0;
            int vSpanIncrease = 0;
            int hdx = 0;
            int vdy = 0;

            // For a left drag the rounded delta is both the shift of cellX (hdx) and, negated, the
            // span change. Example: cellX 1, span 2 and delta -2 give hdx -1 and a span growth of
            // only 1, so the item ends at cellX 0 with span 3.
            if (resizeLeft) {
                // Shift the cell, but not past the left edge or below the minimum span
                hdx = Math.max(-cellX, hSpanDelta);
                hdx = Math.min(cellLp.cellHSpan - minSpanX, hdx);

                // Change the span, but not past the left edge or below the minimum span
                hSpanDelta = Math.min(cellX, hSpanDelta * -1);
                hSpanDelta = Math.max(-(cellLp.cellHSpan - minSpanX), hSpanDelta);
                // Records the signed movement of the left edge in cells, negative when it moves
                // left, for cellOffsetX.
                hSpanIncrease = -hSpanDelta;
            } else if (resizeRight) {
                // Don't let the widget resize past the right edge or below the minimum span
                hSpanDelta = Math.min(countX - (cellX + spanX), hSpanDelta);
                hSpanDelta = Math.max(-(cellLp.cellHSpan - minSpanX), hSpanDelta);
                hSpanIncrease = hSpanDelta;
            }
            if (resizeTop) {
                // Shift the cell, but not past the top edge or below the minimum span
                vdy = Math.max(-cellY, vSpanDelta);
                vdy = Math.min(cellLp.cellVSpan - minSpanY, vdy);

                // Change the span, but not past the top edge or below the minimum span
                vSpanDelta = Math.min(cellY, vSpanDelta * -1);
                vSpanDelta = Math.max(-(cellLp.cellVSpan - minSpanY), vSpanDelta);
                vSpanIncrease = -vSpanDelta;
            } else if (resizeBottom) {
                // Don't let the widget resize past the bottom edge or below the minimum span
                vSpanDelta = Math.min(countY - (cellY + spanY), vSpanDelta);
                vSpanDelta = Math.max(-(cellLp.cellVSpan - minSpanY), vSpanDelta);
                vSpanIncrease = vSpanDelta;
            }

            // Reset on each call so an axis that is not being resized reports 0.
            spanDirection[0] = 0;
            spanDirection[1] = 0;

            if (resizeLeft || resizeRight) {
                spanX += hSpanDelta;
                cellX += hdx;
                spanDirection[0] = resizeLeft ? -1 : 1;
            }
            if (resizeTop || resizeBottom) {
                spanY += vSpanDelta;
                cellY += vdy;
                spanDirection[1] = resizeTop ? -1 : 1;
            }

            // We don't want to visualize a hint if there isn't room for the widget to
            // resized to either a larger or smaller size, so we don't do anything.
            if (commit || vSpanIncrease != 0 || hSpanIncrease != 0) {
                // Visualize the resize.
                boolean foundCell = cellLayout.createAreaForResize(cellX, cellY, spanX, spanY, itemView,
                        spanDirection, commit);

                // On failure the offsets do not advance, so the pending threshold keeps growing
                // and the same change is tried again on the next move.
                if (foundCell) {
                    cellLp.tmpCellX = cellX;
                    cellLp.tmpCellY = cellY;
                    cellLp.cellHSpan = spanX;
                    cellLp.cellVSpan = spanY;
                    cellOffsetY += vSpanIncrease;
                    cellOffsetX += hSpanIncrease;

                    // During a drag the widget is told its new size at once; this is skipped on
                    // commit and for LauncherHomeWidgetHostView.
                    if (!commit && itemView instanceof AppWidgetHostView
                            && !(itemView instanceof LauncherHomeWidgetHostView)) {
                        // Resize to the new size.
                        updateWidgetSize(widgetView, launcher, spanX, spanY);
                    }
                }

                itemView.requestLayout();
            }
        }
    }

    /**
     * Applies the final delta through resizeTo, then writes the item's current cell position and
     * spans to the database.
     */
    public void commitResize(int deltaX, int deltaY) {
        resizeTo(deltaX, deltaY);

        // Persist the new position and spans.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) itemView.getLayoutParams();
        LauncherModel.resizeItemInDatabase(getContext(), itemInfo,
        		lp.useTmpCoords ? lp.tmpCellX : lp.cellX,
        		lp.useTmpCoords ? lp.tmpCellY : lp.cellY, lp.cellHSpan, lp.cellVSpan);
        itemView.requestLayout();

        Runnable updateBounds = new Runnable() {
            @Override
            public void run() {
                updateBounds(true);
            }
        };
        // Posted so the frame is fitted again after the item has been laid out with its new spans.
        post(updateBounds);
    }

    /**
     * Turns the cells already applied into a pixel baseline and clears the delta, so
     * updateCellSpan starts from zero and keeps what was applied. Example: pitch 100 and
     * cellOffsetX 2 give baseX 200, and the threshold becomes 200 / 100 - 2 = 0.
     */
    public void resetResize() {
        int cellWidth = cellLayout.getCellWidth() + cellLayout.getWidthGap();
        int cellHeight = cellLayout.getCellHeight() + cellLayout.getHeightGap();
        baseX = cellWidth * cellOffsetX;
        baseY = cellHeight * cellOffsetY;
        deltaX = 0;
        deltaY = 0;
        
        Runnable updateBounds = new Runnable() {
            @Override
            public void run() {
                updateBounds(true);
            }
        };
        post(updateBounds);
    }

    public void updateBounds(boolean animate) {
        DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();

        // Cell-layout origin in drag-layer coordinates: the workspace's own offset in the drag
        // layer (its top margin under the launcher bar), corrected for workspace scroll.
        int dragLayerX = workspace.getLeft() + cellLayout.getLeft() 
                + cellLayout.getPaddingLeft() - workspace.getScrollX();
        int dragLayerY = workspace.getTop() + cellLayout.getTop() 
        		+ cellLayout.getPaddingTop() - workspace.getScrollY();
        
        // The frame is the item's size plus totalPadding on both sides, minus the widget's own
        // default padding.
        int newWidth = itemView.getWidth() + 2 * totalPadding 
        		- widgetPaddingLeft - widgetPaddingRight;
        
        int newHeight = itemView.getHeight() + 2 * totalPadding 
        		- widgetPaddingTop - widgetPaddingBottom;

        int newX = dragLayerX + 
		        	(itemView.getLeft() - totalPadding) 
		        	+ widgetPaddingLeft;
        
        // topOffset shifts the frame up for desktop icons.
        int newY = dragLayerY + 
		        	(itemView.getTop() - totalPadding) 
		        	+ widgetPaddingTop - topOffset;
        
        // Keeps the frame inside the drag layer, allowing the half-handle overhang. Example:
        // minLeft -12 and newY -30 cut 18 px from the height and set newY to -12. The same margin
        // limits the bottom and left, and maxRight limits the right.
        if (newY < minLeft) {
            newHeight -= -(newY - minLeft);
            newY = minLeft;
        }
        if (newY + newHeight > dragLayer.getHeight() - minLeft) {
            newHeight -= newY + newHeight - (dragLayer.getHeight() - minLeft);
        }
        if (newX < minLeft) {
            newWidth -= -(newX - minLeft);
            newX = minLeft;
        }
        if (newX + newWidth > maxRight) {
            newWidth -= newX + newWidth - maxRight;
        }

        // Without animation the new bounds and full handle alpha apply at once.
        if (!animate) {
            lp.width = newWidth;
            lp.height = newHeight;
            lp.x = newX;
            lp.y = newY;
            leftHandle.setAlpha(1.0f);
            rightHandle.setAlpha(1.0f);
            topHandle.setAlpha(1.0f);
            bottomHandle.setAlpha(1.0f);
            requestLayout();
        } else {
            // ObjectAnimator drives these values through setters named after each property on the
            // DragLayer params, from the current params to the new bounds.
            PropertyValuesHolder width = 
            		PropertyValuesHolder.ofInt("width", lp.width, newWidth);
            PropertyValuesHolder height = 
            		PropertyValuesHolder.ofInt("height", lp.height, newHeight);
            PropertyValuesHolder x = 
            		PropertyValuesHolder.ofInt("x", lp.x, newX);
            PropertyValuesHolder y = 
            		PropertyValuesHolder.ofInt("y", lp.y, newY);
            ObjectAnimator oa = 
            		ObjectAnimator.ofPropertyValuesHolder(lp, width, height, x, y);

            // Given a single value, each handle fades from its current alpha to 1.
            ObjectAnimator leftOa = 
            		ObjectAnimator.ofFloat(leftHandle, "alpha", new float[] {1.0f});
            ObjectAnimator rightOa = 
            		ObjectAnimator.ofFloat(rightHandle, "alpha", new float[] {1.0f});
            ObjectAnimator topOa = 
            		ObjectAnimator.ofFloat(topHandle, "alpha", new float[] {1.0f});
            ObjectAnimator bottomOa = 
            		ObjectAnimator.ofFloat(bottomHandle, "alpha", new float[] {1.0f});
            // Changing the params alone does not move the frame, so each animation step requests a
            // layout.
            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    requestLayout();
                }
            });

            AnimatorSet set = new AnimatorSet();
            
            // Only the handles of resizable axes are animated; an exact single-axis mode leaves
            // the hidden pair alone.
            if (this.resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL)
            	set.playTogether(oa, topOa, bottomOa);
            else if (this.resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL)
            	set.playTogether(oa, leftOa, rightOa);
            else
            	set.playTogether(oa, leftOa, rightOa, topOa, bottomOa);
            set.setDuration(animDuration);
            set.start();
        }
        
        CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) itemView.getLayoutParams();
        applyColorFilter(cellLp.cellHSpan, cellLp.cellVSpan);
    }

    /**
     * Runs the span update in commit mode, which hands the final area to CellLayout with commit
     * set, then lays out the frame again.
     */
    public void finishResize() {
        updateCellSpan(true);
        requestLayout();
    }
    
    /**
     * Reports the widget's size range for the given spans; updateAppWidgetSize is called only
     * above API 15.
     */
    @SuppressLint("NewApi")
    static void updateWidgetSize(AppWidgetHostView widget, Launcher launcher, int spanX, int spanY) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Rect primaryMetrics = Workspace.getCellLayoutMetrics(launcher, 0);
            Rect secondaryMetrics = Workspace.getCellLayoutMetrics(launcher, 1);

            float density = launcher.getResources().getDisplayMetrics().density;

            // Sizes are spans of cells plus the gaps between them, converted to dp.
            int minWidth = (int) ((secondaryMetrics.left * spanX + secondaryMetrics.right * (spanX - 1)) / density);
            int minHeight = (int) ((primaryMetrics.bottom * (spanY - 1) + spanY * primaryMetrics.top) / density);
            int maxWidth = (int) ((primaryMetrics.left * spanX + primaryMetrics.right * (spanX - 1)) / density);
            int maxHeight = (int) ((spanY * secondaryMetrics.top + secondaryMetrics.bottom * (spanY - 1)) / density);

            widget.updateAppWidgetSize(null, minWidth, 
            		minHeight, maxWidth, maxHeight);
        }
    }
    
    /**
     * Tells the CellLayout to stop using temporary coordinates.
     */
    void endTempCoords() {
    	cellLayout.setUseTempCoords(false);
    }
}
