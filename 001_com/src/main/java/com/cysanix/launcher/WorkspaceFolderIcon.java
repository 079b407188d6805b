/*
 * Draws and drives a folder icon for the workspace or hotseat whose preview can lay several folder
 * items out in a row and let the user swipe sideways to rotate them. fromXml builds and wires the
 * icon and its folder. onMeasure sizes the preview to the cell span, sets previewEnabled and calls
 * initHelpers, which creates or drops the shared scroll animator. onTouchEvent turns a horizontal
 * drag into scroll(), and each frame of that animation has computePreviewItemDrawingParams and
 * getPreviewIcon interpolate items between neighbouring slots and add one entering item. When the
 * animation ends, moveItemTo rotates the folder contents to match; a tap on a row item is resolved
 * through touchItemIndex and getItemIndexAt and launched by performClick.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays the preview out in one of two styles: previewStyle 1 places items flat in square slots, and
 * any other value fans them as overlapping items rotated about the Y axis.
 */
public class WorkspaceFolderIcon extends FolderIcon {

    /**
     * Whether the preview items can be scrolled.
     */
    protected boolean previewEnabled = false;

    /**
     * Flag to detect which way user is scrolling.
     */
    protected boolean scrollToStart = true;

    /**
     * Animation that scrolls the preview items.
     */
    protected ValueAnimator scrollAnimator;

    /**
     * Distance one needs to drag to detect in the preview.
     */
    protected int touchSlop;

    /**
     * Last touch position used to measure a drag.
     */
    protected float touchDownX, touchDownY;

    /**
     * The index of the shortcut that the touch event ACTION_DOWN.
     */
    private int touchItemIndex = -1;

    /**
     * This constructor skips initHelpers, so touchSlop stays 0 until onMeasure runs initHelpers
     * for an icon placed in a workspace CellLayout.
     */
    public WorkspaceFolderIcon(Context context) {
        super(context);
    }

    public WorkspaceFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // previewEnabled is still false here, so this call only sets touchSlop and leaves
        // scrollAnimator null.
        initHelpers();
    }

    /**
     * Initialise helper objects
     */
    private void initHelpers() {
        // A fifth of the system slop makes small drags count, e.g. a scaled slop of 25px gives
        // 5px.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 5;
        // Ending a running animation fires onAnimationEnd, so the folder contents are rotated
        // before the animator is dropped; after that, isAnimationRunning and isScrolling both
        // return false.
        if (!previewEnabled) {
            if (isAnimationRunning()) {
                scrollAnimator.end();
            }
            scrollAnimator = null;
        } else if (scrollAnimator == null) {
            // The animated value runs from 0 to 1 over 300ms, and computePreviewItemDrawingParams
            // reads it as the progress of every moving item.
            scrollAnimator = ValueAnimator.ofFloat(0, 1);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames only invalidate; item positions are recomputed from the current
                    // progress when the preview is drawn.
                    invalidate();
                }
            });
            scrollAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // for re-enable page scroll.
                    ((PagedView) getParent().getParent().getParent()).disallowPageScroll(false);
                    // After page scrolling on the PagedView three parents up is allowed again, the
                    // contents are rotated one step so that the resting layout, drawn once the
                    // animator stops, shows items where the animation left them.
                    moveItemTo(scrollToStart);
                    invalidate();
                }

                // A cancel only re-enables page scrolling; the contents are not rotated, so the
                // preview returns to its previous order.
                @Override
                public void onAnimationCancel(Animator animation) {
                    // for re-enable page scroll.
                    ((PagedView) getParent().getParent().getParent()).disallowPageScroll(false);
                }
            });
        }
    }

    /**
     * Inflates the icon into group, but does not attach it, and wires its label, preview
     * background, folder, ring animator and icon setting; the caller adds the returned view.
     */
    public static WorkspaceFolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo, IconCache iconCache) {
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

        WorkspaceFolderIcon icon = (WorkspaceFolderIcon) LayoutInflater.from(launcher).inflate(resId, group,
                false);

        icon.setClipToPadding(false);
        BubbleTextView folderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        folderName.setText(folderInfo.title);
        folderName.setCompoundDrawablePadding(0);
        icon.setFolderName(folderName);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) folderName.getLayoutParams();
        // Puts the label under the icon and its padding on both sides, e.g. iconSizePx 96 and
        // padding 8 give a top margin of 112.
        lp.topMargin = grid.iconSizePx + grid.iconDrawablePaddingPx * 2;

        ImageView previewBackground = (ImageView) icon.findViewById(R.id.preview_background);
        previewBackground.setBackgroundDrawable(app.getResourceManager().getDrawable(
                R.drawable.foldericon));
        icon.setPreviewBackground(previewBackground);
        lp = (FrameLayout.LayoutParams) previewBackground.getLayoutParams();
        // Starts the preview background square at the grid folder icon size; onMeasure later
        // resizes it from previewScale.
        lp.width = grid.folderIconSizePx;
        lp.height = grid.folderIconSizePx;

        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);

        icon.setFolderInfo(folderInfo);
        icon.setLauncher(launcher);
        icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format),
                folderInfo.title));
        // The folder is created and bound to the same FolderInfo, so the folder and the icon share
        // its contents list.
        WorkspaceFolder folder = WorkspaceFolder.create(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);

        Drawable background = null;
        int bgColor = app.getResourceManager().getFolderBgColor();
        // A nonzero folder colour tints the built-in container drawable; zero uses the resource
        // manager's drawable as it is.
        if (bgColor != 0) {
            background = launcher.getResources().getDrawable(R.drawable.folder_container);
            if (background != null) {
                background.setColorFilter(ResourceManager.getColorFilter(bgColor));
            }
        } else {
            background = app.getResourceManager().getDrawable(R.drawable.folder_container);
        }
        folder.setBackgroundDrawable(background);
        icon.setFolder(folder);
        icon.mFolderRingAnimator = new FolderRingAnimator(launcher, icon);
        // Registers the icon as a listener on folderInfo; the onAdd and onRemove overrides below
        // are empty, so content changes reach the preview only through later measure and draw
        // passes.
        folderInfo.addListener(icon);
        Utilities.IconTextStyle iconSetting = null;
        // The hotseat and the workspace have separate icon settings; setPreviewScale feeds the
        // preview size that onMeasure computes.
        if (launcher.isHotseat(group)) {
            iconSetting = launcher.getHotseatIconSetting();
        } else {
            iconSetting = launcher.getWorkspaceIconSetting();
        }
        if (iconSetting != null) {
            icon.setIconSetting(iconSetting);
            // When no icon setting exists, previewScale keeps whatever value the parent class
            // holds.
            icon.setPreviewScale(iconSetting.getIconScale());
        }

        return icon;
    }

    @Override
    public FolderIcon.DrawParams computePreviewItemDrawingParams(int index,
            FolderIcon.DrawParams params) {
        // Without an animation the result comes straight from the flat or fan layout; the branches
        // below run only while a scroll is animating.
        if (isAnimationRunning()) {
            FolderIcon.DrawParams mCurrentDrawParams;

            int pageSize = getCellCountX();
            // The visible items are the row slots (cell count X minus one) plus four in the last
            // cell, e.g. a cell count X of 3 gives 2 + 4 = 6.
            int animationSize = pageSize + 4 - 1;
            final int count = Math.min(mFolderInfo.getContents().size(), animationSize);
            // Progress goes from 0 to 1; every interpolation below is start + (end - start) *
            // progress.
            final float progress = (Float) scrollAnimator.getAnimatedValue();

            // Index count is the extra drawable that getPreviewIcon appends while animating; it
            // grows from scale 0 and alpha 0 into slot 0 when scrolling to start, or into the last
            // slot, count - 1, otherwise.
            if (index == count) {
                if (scrollToStart) {
                    if (previewStyle == 1) {
                        mCurrentDrawParams = computeFlatPreviewParams(0, params);
                    } else {
                        mCurrentDrawParams = computeFanPreviewParams(0, params);
                    }
                    mCurrentDrawParams.scale = 0 + (mCurrentDrawParams.scale - 0) * progress;
                    mCurrentDrawParams.overlayAlpha = (int) (0 + 255 * progress);
                } else {
                    if (previewStyle == 1) {
                        mCurrentDrawParams = computeFlatPreviewParams(count - 1, params);
                    } else {
                        mCurrentDrawParams = computeFanPreviewParams(count - 1, params);
                    }
                    mCurrentDrawParams.scale = 0 + (mCurrentDrawParams.scale - 0) * progress;
                    mCurrentDrawParams.overlayAlpha = (int) (0 + 255 * progress);
                }
            } else if ((scrollToStart && index == count - 1)
                    || (!scrollToStart && index == 0)) {
                if (previewStyle == 1) {
                    mCurrentDrawParams = computeFlatPreviewParams(index, params);
                } else {
                    mCurrentDrawParams = computeFanPreviewParams(index, params);
                }
                // The item that leaves, the last visible one when scrolling to start and the first
                // otherwise, shrinks to scale 0 and fades from 255 to 0 in its own slot.
                mCurrentDrawParams.scale += (0 - mCurrentDrawParams.scale) * progress;
                mCurrentDrawParams.overlayAlpha = (int) (255 - 255 * progress);
            } else {
                // Each other item moves from its own slot toward the next slot when scrolling to
                // start, or the previous slot otherwise.
                FolderIcon.DrawParams previousDrawParams;
                if (previewStyle == 1) {
                    previousDrawParams = computeFlatPreviewParams(index, params);
                } else {
                    previousDrawParams = computeFanPreviewParams(index, params);
                }
                if (scrollToStart) {
                    if (previewStyle == 1) {
                        // Passing null makes the helper return a new object, so the target does
                        // not overwrite previousDrawParams, which may be the caller's params
                        // object.
                        mCurrentDrawParams = computeFlatPreviewParams(index + 1, null);
                    } else {
                        mCurrentDrawParams = computeFanPreviewParams(index + 1, null);
                    }
                } else {
                    if (previewStyle == 1) {
                        mCurrentDrawParams = computeFlatPreviewParams(index - 1, null);
                    } else {
                        mCurrentDrawParams = computeFanPreviewParams(index - 1, null);
                    }
                }
                // Linear blend, e.g. transX going from 10 to 50 at progress 0.5 gives 30;
                // overlayAlpha keeps the target's 255.
                mCurrentDrawParams.transX = previousDrawParams.transX
                        + (mCurrentDrawParams.transX - previousDrawParams.transX) * progress;
                mCurrentDrawParams.transY = previousDrawParams.transY
                        + (mCurrentDrawParams.transY - previousDrawParams.transY) * progress;
                mCurrentDrawParams.scale = previousDrawParams.scale
                        + (mCurrentDrawParams.scale - previousDrawParams.scale) * progress;
                mCurrentDrawParams.rotateY = previousDrawParams.rotateY
                        + (mCurrentDrawParams.rotateY - previousDrawParams.rotateY) * progress;
            }
            return mCurrentDrawParams;
        }
        if (previewStyle == 1) {
            return computeFlatPreviewParams(index, params);
        } else {
            return computeFanPreviewParams(index, params);
        }
    }

    /**
     * Computes the drawing params of a preview item laid out in a flat grid.
     */
    private FolderIcon.DrawParams computeFlatPreviewParams(int index, FolderIcon.DrawParams params) {
        // -101 is the hotseat container
        int previewPadding = (int) ((mFolderInfo.container == -101L ? mLauncher.getHotseatIconSetting()
                .getIconScale() : mLauncher.getWorkspaceIconSetting().getIconScale())
                * FolderRingAnimator.sPreviewPadding);
        // Centres the preview background horizontally in the measured icon width.
        int paddingLeftRight = (int) ((getMeasuredWidth() - mPreviewBackground.getMeasuredWidth()) * 0.5f);
        // The content height comes from the CellLayout of the current page of the hotseat or the
        // workspace, chosen by the container value.
        int contentHeight = mFolderInfo.container == -101L
                ? ((CellLayout) mLauncher.getHotseat().getChildAt(mLauncher.getHotseat().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this)
                : ((CellLayout) mLauncher.getWorkspace().getChildAt(mLauncher.getWorkspace().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this);
        int paddingTop = (int) Math.max(getResources().getDimensionPixelSize(
                R.dimen.workspace_icon_min_padding), (getMeasuredHeight() - contentHeight) / 2.0f);
        int right = mPreviewBackground.getMeasuredWidth() + paddingLeftRight;
        int bottom = mPreviewBackground.getMeasuredHeight() + paddingTop;
        int left = paddingLeftRight + previewPadding;
        int top = paddingTop + previewPadding;
        int innerRight = right - previewPadding;
        int availableWidth = innerRight - left;
        // left, top and innerRight are the preview box inset by previewPadding on each side, and
        // available width and height are the inner box size.
        int availableHeight = bottom - previewPadding - top;
        // With one column the items form a 2 x 2 grid: column index % 2 and row index / 2, so
        // index 3 lands bottom right.
        if (getCellCountX() == 1) {
            // 2 x 2 grid
            float cellWidth = availableWidth / 2;
            // Integer division truncates the cell size, e.g. an available height of 101 gives 50.
            float cellHeight = availableHeight / 2;
            // Items use 90% of the smaller cell side, e.g. a cell of 50 and a previewSize of 48
            // give a scale of 0.9375 and an offset of 2.5.
            float scale = 0.9f * ((cellWidth < cellHeight ? cellWidth : cellHeight) / previewSize);
            float offset = (cellWidth - previewSize * scale) * 0.5f;
            float transX = cellWidth * (index % 2) + left + offset - mPreviewOffsetX;
            float transY = offset + (top + cellHeight * (index / 2)) - mPreviewOffsetY;
            // Given params, the helper updates that object and returns it; given null, it returns
            // a new DrawParams.
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, 0.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.overlayAlpha = 255;
        } else if (index < getCellCountX() - 1) {
            // full-height items in a row
            float size = availableHeight;
            // Row items are squares as tall as the inner box, so their scale fills that height and
            // their offset comes to 0.
            float scale = size / previewSize;
            float offset = (size - previewSize * scale) * 0.5f;
            // Row slots are spread evenly from left to the start of the last square cell, e.g.
            // left 10, innerRight 310, height 100 and a cell count X of 3 give a step of 100 and
            // slots at 10 and 110, with the last cell at 210.
            float transX = ((float) (innerRight - availableHeight) - left) / (getCellCountX() - 1) * index
                    + left + offset - mPreviewOffsetX;
            float transY = top + offset - mPreviewOffsetY;
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, 0.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.overlayAlpha = 255;
        } else {
            // remaining items in a 2 x 2 grid in the last cell
            int gridIndex = index - (getCellCountX() - 1);
            // Items past the row go into a 2 x 2 grid inside the last square cell; e.g. index 4
            // with a cell count X of 3 gives gridIndex 2, which is column 0, row 1.
            float cellSize = availableHeight / 2;
            float scale = 0.9f * (cellSize / previewSize);
            float offset = 0.5f * (cellSize - previewSize * scale);
            float transX = innerRight - availableHeight + gridIndex % 2 * cellSize + offset - mPreviewOffsetX;
            float transY = top + gridIndex / 2 * cellSize + offset - mPreviewOffsetY;
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, 0.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.overlayAlpha = 255;
        }
        return params;
    }

    /**
     * Computes the drawing params of a preview item laid out as overlapping, rotated items.
     */
    private FolderIcon.DrawParams computeFanPreviewParams(int index, FolderIcon.DrawParams params) {
        // -101 is the hotseat container
        int previewPadding = (int) ((mFolderInfo.container == -101L ? mLauncher.getHotseatIconSetting()
                .getIconScale() : mLauncher.getWorkspaceIconSetting().getIconScale())
                * FolderRingAnimator.sPreviewPadding);
        int paddingLeftRight = (int) ((getMeasuredWidth() - mPreviewBackground.getMeasuredWidth()) * 0.5f);
        int contentHeight = mFolderInfo.container == -101L
                ? ((CellLayout) mLauncher.getHotseat().getChildAt(mLauncher.getHotseat().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this)
                : ((CellLayout) mLauncher.getWorkspace().getChildAt(mLauncher.getWorkspace().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this);
        int paddingTop = (int) Math.max(getResources().getDimensionPixelSize(
                R.dimen.workspace_icon_min_padding), (getMeasuredHeight() - contentHeight) / 2.0f);
        int right = mPreviewBackground.getMeasuredWidth() + paddingLeftRight;
        int bottom = mPreviewBackground.getMeasuredHeight() + paddingTop;
        int left = paddingLeftRight + previewPadding;
        int top = paddingTop + previewPadding;
        int innerRight = right - previewPadding;
        int availableWidth = innerRight - left;
        int availableHeight = bottom - previewPadding - top;
        // With one column up to four items overlap across the whole width, each rotated -50
        // degrees about Y.
        if (getCellCountX() == 1) {
            float width = availableWidth;
            float height = availableHeight;
            float scale = (width < height ? width : height) / previewSize;
            float iconSize = previewSize * scale;
            float offset = (width - iconSize) * 0.5f;
            int count = Math.min(mFolderInfo.getContents().size(), 4);
            int start = (int) (left - iconSize / 4.0f);
            // Slots run from a quarter icon left of the box to three quarters of an icon inside
            // innerRight, e.g. left 10, innerRight 110 and an icon of 100 give start -15 and range
            // 50.
            int range = (int) ((int) (innerRight - iconSize / 4.0f) - iconSize / 2.0f - start);
            float step;
            if (count > 1) {
                // This is integer division, so a range of 50 with 4 items gives a step of 16 and
                // positions -15, 1, 17 and 33.
                step = range / (count - 1);
            } else {
                step = iconSize / 4.0f;
            }
            float transX = start + index * step - mPreviewOffsetX;
            // A single item is pushed one quarter icon right, which puts it back at left.
            if (count <= 1) {
                transX += step;
            }
            float transY = top + offset - mPreviewOffsetY;
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, -50.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.rotateY = -50.0f;
            params.overlayAlpha = 255;
        } else if (index < getCellCountX() - 1) {
            // Row slots match the flat layout; rotateY is reset to 0 here because params may hold
            // a fan rotation from an earlier call.
            float size = availableHeight;
            float scale = size / previewSize;
            float offset = (size - previewSize * scale) * 0.5f;
            float transX = ((float) (innerRight - availableHeight) - left) / (getCellCountX() - 1) * index
                    + left + offset - mPreviewOffsetX;
            float transY = top + offset - mPreviewOffsetY;
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, 0.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.rotateY = 0.0f;
            params.overlayAlpha = 255;
        } else {
            int fanIndex = index - (getCellCountX() - 1);
            float size = availableHeight;
            float scale = size / previewSize;
            float iconSize = previewSize * scale;
            float offset = 0.5f * (size - iconSize);
            // The last cell fans only the items past the row slots, capped at four, e.g. 6 items
            // with a cell count X of 3 give 4.
            int count = Math.min(mFolderInfo.getContents().size() - (getCellCountX() - 1), 4);
            // The fan starts a quarter icon left of the last square cell and ends three quarters
            // of an icon inside innerRight.
            float start = innerRight - availableHeight - iconSize / 4.0f;
            int range = (int) ((int) (innerRight - iconSize / 4.0f) - iconSize / 2.0f - start);
            float step;
            if (count > 1) {
                step = range / (count - 1);
            } else {
                step = iconSize / 4.0f;
            }
            float transX = fanIndex * step + start - mPreviewOffsetX;
            if (count <= 1) {
                transX += step;
            }
            float transY = top + offset - mPreviewOffsetY;
            if (params == null) {
                return new FolderIcon.DrawParams(transX, transY, scale, 255, -50.0f);
            }
            params.transX = transX;
            params.transY = transY;
            params.scale = scale;
            params.rotateY = -50.0f;
            params.overlayAlpha = 255;
        }
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preview side comes from previewScale times the ring animator's preview size, rounded
        // to whole pixels.
        int mPreviewDimension = Math.round(previewScale * FolderRingAnimator.sPreviewSize);
        ViewGroup.LayoutParams lp = mPreviewBackground.getLayoutParams();
        int oldWidth = lp.width;
        lp.width = mPreviewDimension;
        lp.height = mPreviewDimension;
        // When the preview size changes, the label's top margin shifts by the same amount so it
        // stays right under the preview, e.g. going from 100 to 80 lowers the margin by 20.
        if (oldWidth != mPreviewDimension) {
            lp.width = mPreviewDimension;
            lp.height = mPreviewDimension;
            FrameLayout.LayoutParams boundsLayoutParams = (FrameLayout.LayoutParams) mFolderName.getLayoutParams();
            boundsLayoutParams.topMargin -= (oldWidth - mPreviewDimension);
        }

        // The parent measure runs with the updated layout params; the preview background is
        // measured again below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Workspace workspace = mLauncher.getWorkspace();
        final CellLayout cellLayout = workspace.getCellLayoutFor(this);
        // The measurement after this runs only for an icon inside a workspace CellLayout;
        // otherwise previewEnabled and the animator stay as they were.
        if (cellLayout != null) {
            int widthGap = cellLayout.getWidthGap();
            // Uses the cell width alone when the gap is positive, or adds the gap (zero or
            // negative) otherwise.
            int cellX = widthGap > 0 ? cellLayout.getCellWidth() : cellLayout.getCellWidth()
                    + widthGap;
            // The preview background gets the measured width minus the free space of one cell,
            // e.g. a width of 400, cellX 200 and a preview of 150 give 400 - 50 = 350; with no
            // span it stays square.
            int width = mFolderInfo.spanX > 0 ? cellX - mPreviewDimension : 0;
            int height = getMeasuredWidth();
            int widthSpecFinal = MeasureSpec.makeMeasureSpec(
                    mFolderInfo.spanX > 0 ? height - width : mPreviewDimension,
                    MeasureSpec.EXACTLY);
            height = cellLayout.getCellHeight();
            height += cellLayout.getHeightGap();
            // The preview height grows by one cell plus gap for each extra row, so spanY 1 leaves
            // it at the preview size.
            height *= mFolderInfo.spanY - 1;
            height += mPreviewDimension;
            int heightSpecFinal = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            mPreviewBackground.measure(widthSpecFinal, heightSpecFinal);

            // Swiping is enabled only when the cell count X is above 1 and the folder holds two or
            // more items; initHelpers then builds or drops the animator to match.
            previewEnabled = (getCellCountX() > 1) && mFolderInfo.getContents().size() > 1;
            initHelpers();
        }
    }

    @Override
    public void onAdd(FolderInfo item, List<? extends ShortcutInfo> oldFolders) {
    }

    @Override
    public void onRemove(FolderInfo item, List<? extends ShortcutInfo> newFolders) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is added here; the preview drawing stays with the parent class.
        super.dispatchDraw(canvas);
    }

    @Override
    public ArrayList<Drawable> getPreviewIcon() {
        // Items come in the folder's reading order, and each preview drawable is the top compound
        // drawable of that item's TextView.
        ArrayList<View> list;
        if (mFolder != null) {
            list = mFolder.getItemsInReadingOrder();
        } else {
            list = null;
        }

        ArrayList<Drawable> itemList = new ArrayList<Drawable>();

        // A missing folder or an empty folder gives an empty list.
        if (list == null || list.isEmpty()) {
            return itemList;
        }

        int pageSize = getCellCountX();
        int animationSize = pageSize + 4 - 1;
        // Takes the same count as computePreviewItemDrawingParams, so drawable i matches preview
        // slot i.
        int count = Math.min(mFolderInfo.getContents().size(), animationSize);
        for (int i = 0; i < count; i++) {
            final TextView itemView = (TextView) list.get(i);
            itemList.add(itemView.getCompoundDrawables()[1]);
        }
        if (isAnimationRunning()) {
            // The extra entering item is the last folder item when scrolling to start, e.g. item 7
            // of 8.
            if (scrollToStart) {
                TextView prevItemView = (TextView) list.get(list.size() - 1);
                itemList.add(prevItemView.getCompoundDrawables()[1]);
            } else {
                // When scrolling the other way it is the first item not shown, e.g. item 6 of 8
                // with a count of 6; when all items fit, item 0 re-enters at the end.
                if (count >= 0 && list.size() > count) {
                    TextView prevItemView = (TextView) list.get(count);
                    itemList.add(prevItemView.getCompoundDrawables()[1]);
                } else {
                    TextView prevItemView = (TextView) list.get(0);
                    itemList.add(prevItemView.getCompoundDrawables()[1]);
                }
            }
        }
        return itemList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX(), y = event.getY();
        // Masking the action strips the pointer index, so secondary pointer events match none of
        // these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (previewEnabled) {
                    // While animating, moves only update the last position and are consumed, so a
                    // drag cannot start a second scroll.
                    if (isAnimationRunning()) {
                        // just keep track of last touch
                        touchDownX = x;
                        touchDownY = y;
                        return true;
                    }

                    int offsetX = (int) (x - touchDownX);
                    int offsetY = (int) (y - touchDownY);
                    // The angle is atan(|dx| / |dy|); dy of 0 uses atan(PI/3), about 0.81 rad,
                    // which always passes the PI/6 test below.
                    float angle = (float) Math
                            .atan((offsetY == 0) ? (float) (Math.PI / 3) : (float) Math.abs(offsetX)
                                    / Math.abs(offsetY));

                    // A drag counts when it is past the slop and |dx| / |dy| is above tan(PI/6),
                    // about 0.58, meaning it is mostly horizontal.
                    if (!isAnimationRunning() && Math.abs(offsetX) > touchSlop
                            && angle > (float) (Math.PI / 6)) {
                        // Claiming the drag stops a long press and clears the tapped item, so the
                        // release cannot launch an item.
                        cancelLongPress();
                        touchItemIndex = -1;
                        touchDownX = x;
                        touchDownY = y;

                        // The drag must also pass 10% of the preview size; a rightward drag
                        // scrolls toward start and a leftward drag scrolls the other way.
                        if (offsetX > FolderRingAnimator.sPreviewSize * 0.1f) {
                            scroll(true);
                            return true;
                        } else if (offsetX < -FolderRingAnimator.sPreviewSize * 0.1f) {
                            scroll(false);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Page scrolling is blocked from the first touch so a horizontal drag on the icon
                // does not turn pages.
                setPageScrollDisallowed(true);
                touchDownX = x;
                touchDownY = y;
                if (isAnimationRunning()) {
                    return true;
                }
                // Records the row item under the finger; ACTION_UP and performClick compare it
                // with the release point.
                touchItemIndex = getItemIndexAt((int) x, (int) y);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchItemIndex = -1;
                // While animating, page scrolling stays blocked until the animator's end or cancel
                // listener allows it again.
                if (!isAnimationRunning()) {
                    setPageScrollDisallowed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isAnimationRunning()) {
                    touchItemIndex = -1;
                } else {
                    int touchItemIndex2 = getItemIndexAt((int) x, (int) y);
                    // The tap keeps its item only if the finger is lifted over the same slot it
                    // went down on.
                    if (touchItemIndex != touchItemIndex2) {
                        touchItemIndex = -1;
                    }
                }
                if (!isAnimationRunning()) {
                    setPageScrollDisallowed(false);
                }
                break;
        }
        // The parent still gets every event, which is where clicks and long presses come from.
        return super.onTouchEvent(event);
    }

    public void moveItemTo(boolean scrollToStart) {
        // With zero or one item there is nothing to rotate.
        if (mFolderInfo.getContents().size() > 1) {
            // 스무스한 에니메이션을 위하여 애니메이션 동작 전에 아이콘 범위 만큼 alpha를 255값으로 초기화
            for (Drawable drawable : getPreviewIcon()) {
                // Resets every preview drawable to full alpha, undoing the fade of the leaving
                // item before the new layout is drawn.
                drawable.setAlpha(0xff);
            }
            // 폴더내 리스트 배열 정리
            Collections.sort(mFolderInfo.getContents(), LauncherModel.getScreenComparator());

            // Both ends are read before the move, so the items picked come from the sorted order.
            final ShortcutInfo firstToLast = mFolderInfo.getContents()
                    .get(mFolderInfo.contents.size() - 1);
            final ShortcutInfo lastToFirst = mFolderInfo.getContents().get(0);
            // Scrolling to start moves the last item to position 0; otherwise the first item goes
            // to the last position.
            if (scrollToStart) { // last shortcut info move to first
                mFolder.placeItemAt(firstToLast, 0);
            } else { // first shortcut info move to last
                mFolder.placeItemAt(lastToFirst, mFolderInfo.getContents().size() - 1);
            }
        }

    }

    private boolean isAnimationRunning() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    private void setPageScrollDisallowed(boolean disallowed) {
        // The PagedView is taken as the third ancestor; a missing parent or a different type is
        // caught and logged, and the touch goes on.
        try {
            ((PagedView) getParent().getParent().getParent()).disallowPageScroll(disallowed);
        } catch (Exception e) {
            LauncherLog.w("WorkspaceFolderIcon", "Failed get parent. Exception occurred", e);
        }
    }

    /**
     * The direction is stored before starting because the draw pass and the end listener read it;
     * call this only while previewEnabled is set, since the animator exists only then.
     */
    public void scroll(boolean start) {
        this.scrollToStart = start;
        scrollAnimator.start();
    }

    /**
     * Gives outside callers the same answer as isAnimationRunning.
     */
    public boolean isScrolling() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    @Override
    public boolean performClick() {
        final int sx = getCellCountX();
        final boolean handled;
        // A single-column icon always uses the normal folder click.
        if (sx == 1) {
            handled = super.performClick();
        } else if (touchItemIndex == -1) {
            handled = true;
        } else if (touchItemIndex == (getCellCountX() - 1)) {
            handled = super.performClick();
        } else {
            final View item = mFolder.getItemAt(touchItemIndex);
            if (item != null) {
                try {
                    ShortcutInfo info = (ShortcutInfo) item.getTag();
                    // Flags the intent to skip the launch animation; if the tag is not a
                    // ShortcutInfo, the error is logged and the item is still launched.
                    info.intent.putExtra(
                            "com.android.launcher3.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION",
                            true);
                } catch (Exception e) {
                    LauncherLog.w("WorkspaceFolderIcon",
                            "Exception occurred. Failed to get shortcut info", e);
                }
                // The item view goes to the launcher's click handler as if the item had been
                // tapped inside the open folder.
                mLauncher.onClick(item);
                handled = true;
            } else {
                // If no view exists at that index, the folder opens instead.
                handled = super.performClick();
            }
        }
        return handled;
    }

    /**
     * get the index of the preview item in the row at x, or -1.
     */
    private int getItemIndexAt(int x, int y) {
        // -101 is the hotseat container
        int previewPadding = (int) ((mFolderInfo.container == -101L ? mLauncher.getHotseatIconSetting()
                .getIconScale() : mLauncher.getWorkspaceIconSetting().getIconScale())
                * FolderRingAnimator.sPreviewPadding);
        // Rebuilds the same box geometry as the preview layouts, so the hit slots line up with the
        // drawn row items.
        int paddingLeftRight = (int) ((getMeasuredWidth() - mPreviewBackground.getMeasuredWidth()) * 0.5f);
        int contentHeight = mFolderInfo.container == -101L
                ? ((CellLayout) mLauncher.getHotseat().getChildAt(mLauncher.getHotseat().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this)
                : ((CellLayout) mLauncher.getWorkspace().getChildAt(mLauncher.getWorkspace().getCurrentPage()))
                        .getShortcutsAndWidgets().getCellContentHeight(this);
        int paddingTop = (int) Math.max(getResources().getDimensionPixelSize(
                R.dimen.workspace_icon_min_padding), (getMeasuredHeight() - contentHeight) / 2.0f);
        int right = mPreviewBackground.getMeasuredWidth() + paddingLeftRight;
        int bottom = mPreviewBackground.getMeasuredHeight() + paddingTop;
        int left = paddingLeftRight + previewPadding;
        int availableHeight = bottom - previewPadding - (paddingTop + previewPadding);
        float size = availableHeight;
        // The icon size equals the available height and the offset is 0, matching the row item
        // squares.
        float iconSize = size / previewSize * previewSize;
        float offset = (size - iconSize) * 0.5f;
        float start = left;
        // end is the left edge of the last square cell; slots are spaced evenly from left to end.
        float end = right - previewPadding - availableHeight;
        int index;
        for (index = 0; index < getCellCountX(); index++) {
            // Only x is tested, and the edges are excluded, e.g. left 10, end 210 and a cell count
            // X of 3 give slots at 10, 110 and 210, each 100 wide, so x 150 returns 1 and x 110
            // returns -1.
            float itemLeft = left + (end - start) / (getCellCountX() - 1) * index + offset;
            if (x > itemLeft && x < itemLeft + iconSize) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * return the item content height
     */
    @Override
    public int getContentHeight() {
        // A detached icon reports 0 height.
        if (getParent() == null) {
            return 0;
        }
        // The parent is expected to be a ShortcutAndWidgetContainer, which supplies the cell
        // height.
        int cellHeight = ((ShortcutAndWidgetContainer) getParent()).getCellHeight();
        float iconScale = 1.0f;
        if (iconSetting != null) {
            iconScale = iconSetting.getIconScale();
        }
        int iconPadding = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconDrawablePaddingPx * 2;
        // The label height is 1.26 times the text size, e.g. 30px text gives 37.
        int labelHeight = (int) (mFolderName.getTextSize() * 1.26f);
        int textPadding = getResources().getDimensionPixelSize(R.dimen.workspace_icon_badge_padding);
        int iconHeight = (int) (getResources().getDimensionPixelSize(R.dimen.app_icon_size) * iconScale);
        // The label shows only if icon, label, icon padding and badge padding all fit in the cell
        // and the icon setting allows text; this also sets mFolderName.textHidden for drawing.
        if (cellHeight >= (iconHeight + labelHeight + iconPadding + textPadding)
                && (iconSetting == null || iconSetting.isDrawText())) {
            mFolderName.textHidden = false;
        } else {
            mFolderName.textHidden = true;
        }
        // With the label shown, the height is icon + label + padding - badge padding, e.g. 96 + 37
        // + 16 - 4 = 145.
        return mFolderName.textHidden ? iconHeight : iconHeight + labelHeight + iconPadding
                - textPadding;
    }

}
