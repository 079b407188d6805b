package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;

import com.cysanix.launcher.DropTarget2.DragObject;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Workspace icon that previews the contents of a folder.
 */
public abstract class AbstractFolderIcon extends LinearLayout implements AppListModel.AppListListener{
    /**
     * Shared by every icon: the FolderPreview constructor loads previewSize, previewPadding and
     * folderLeaveDrawable only while this is true and then clears it, and onSaveInstanceState sets
     * it again so the next FolderPreview reloads them.
     */
    static private boolean needsResourceLoad = true;
    static public Drawable folderLeaveDrawable = null;

    protected Launcher mLauncher;
    /**
     * Folder model that is searched by canAcceptItem and containsItem, extended by addItem, and
     * summed for the badge in drawBadge.
     */
    AppListModel mInfo;
    AbstractFolder mFolder;
    protected ImageView mPreviewBackground;
    protected BubbleTextView mFolderName;

    /**
     * Drop highlight used by showDropPreview and hideDropPreview; it has to be set before a drag
     * hovers over this icon, because both methods call it without a null check.
     */
    FolderPreview preview = null;
    /**
     * Reused state for the one drawable that animateIntoFolder flies into the preview; while
     * isPreviewAnimating is true, drawItems draws only this item.
     */
    private PreviewItem mAnimatingItem = new PreviewItem(0f, 0f, 0f, 0);
    private Bitmap mEditModeOverlay;
    private Utilities.IconTextStyle mIconSetting;

    /**
     * Reset by initPreview for each style: 4 slots for the grid and spread styles, 3 for the stack
     * style.
     */
    protected int mMaxPreviewItems = 4;
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Ratio of half the preview width (times 1.8) to 1.24 icon widths; the stack style multiplies
     * its per-item scale by it.
     */
    private float mItemScale;
    private int mScaledItemSize;
    /**
     * Largest diagonal shift of a stacked item, 24% of the scaled item size; the last stack slot
     * moves by the full amount.
     */
    private float mStackOffset;
    private int mIconSize;

    /**
     * Origin of the item area inside this view; every computed item position is relative to it,
     * and drawItem, getItemPosition and getItemBounds add it back.
     */
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Starts at -1 so that the first updateLayoutSizes call always recomputes.
     */
    private int mContainerWidth = -1;
    /**
     * Width of one cell when the icon spans several; it also sets the scroll distance, because
     * mScrollOffset runs from 0 to plus or minus this value.
     */
    private int mCellWidth;
    private int mCellHeight;
    private int mLastMeasuredHeight = -1;
    
    /**
     * Created only for style 0, the only style in which drawItem applies a rotation, so other
     * styles leave them null.
     */
    private Matrix mRotateMatrix;
    private Camera mCamera;
    
    /**
     * Scratch rectangle shared by getItemBounds and getCellIndexAt; after a tap it holds the
     * bounds of the item that was hit, and launchItem shifts it in place to screen coordinates.
     */
    private Rect mHitRect = new Rect();
    protected int mTouchSlop;
    private int mIconDimension;
    private ItemInfo mPressedItem;
    private int mPressedIndex;
    /**
     * Outlined copy of the pressed item's icon, drawn behind that item as a hover highlight; it is
     * recycled whenever the press ends or a scroll starts.
     */
    private Bitmap mPressedBitmap;
    /**
     * Scratch PreviewItem that the position and draw helpers overwrite on every call, so a result
     * is only valid until the next call.
     */
    private PreviewItem mDrawItem = new PreviewItem(0f, 0f, 0f, 0);
    private LayoutConstants mShadowRenderer = new LayoutConstants();

    protected float mTouchLastX;
    protected float mTouchLastY;
    protected float mTouchDownX;
    protected float mTouchDownY;

    /**
     * Current scroll displacement in pixels: negative while scrolling left, positive while
     * scrolling right, with a magnitude of at most mCellWidth.
     */
    protected int mScrollOffset;
    protected ValueAnimator mScrollAnimator;
    /**
     * While true, the spread style ignores mPreviewScale, so the landing spot computed for
     * animateIntoFolder uses the unscaled item size.
     */
    protected boolean mIsOpeningAnimation;
    /**
     * Cleared by FolderPreview while the accept highlight is shown, so the edit overlay is not
     * drawn under it.
     */
    protected boolean mShowEditOverlay = true;

    protected float mPreviewScale = 1f;
    protected boolean mShouldAnimateScroll = false;
    
    protected int mScrollState = STATE_NORMAL;
    /**
     * Set by startScroll; the animator listener maps 0 to a negative offset and any other value to
     * a positive one.
     */
    protected int mScrollDirection = 0;// 0 left, 1 right

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_SCROLL = 1;

    // 0: fanned, 1: grid, 2: stack
    protected int mPreviewStyle = Launcher.folderPreviewStyle;
    /**
     * Subtracted from the preview height to get the usable preview width in updateLayoutSizes.
     */
    protected int mPreviewInset = 0;

    /**
     * Calls requestLayout as well as invalidate because onMeasure recomputes mShouldAnimateScroll
     * from the item count, so a change in contents can turn scrolling on or off.
     */
    private Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            requestLayout();
        }
    };

    /**
     * Fraction of the preview width left as margin around the 2x2 grid, split equally on both
     * sides.
     */
    protected float getGridInsetHInPreview(){
        return 0.10f;
    }
    protected float getGridInsetVInPreview(){
        return 0.10f;
    }
    /**
     * Extra rotation in degrees for each additional item in the spread style; computeItemState
     * stops the total at -60.
     */
    protected float getSlopStepInPreview(){
        return -7.5f;
    }
    /**
     * The spread style draws items at 80% of their slot, the other styles at 90%.
     */
    protected float getScaleItemInPreview(){
        return mPreviewStyle == 0 ? 0.8f : 0.9f;
    }

    public AbstractFolderIcon(Context context,AttributeSet attrs) {
        super(context,attrs);

        // mPreviewStyle has already been set from Launcher.folderPreviewStyle by its field
        // initialiser, so initPreview sees the configured style.
        initPreview();
    }

    public AbstractFolderIcon(Context context) {
        this(context,null);
    }

    /**
     * Must run again whenever mPreviewStyle changes, as setPreviewStyle does, because the rotation
     * helpers and mMaxPreviewItems depend on the style.
     */
    protected void initPreview() {
        mRotateMatrix = null;
        mCamera = null;
        if( mPreviewStyle == 0 ){
            mRotateMatrix = new Matrix();
            mCamera = new Camera();
        }
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Size of the hover bitmap that onTouchEvent builds for a pressed item.
        mIconDimension = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        switch( mPreviewStyle ){
        case 1 :
            mMaxPreviewItems = 4;
            break;
        case 2 :
            mMaxPreviewItems = 3;
            break;
        default :
            mMaxPreviewItems = 4;
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set up the name of the folder
        mFolderName = (BubbleTextView) findViewById(R.id.folder_icon_name);

        // The preview background is the view that onMeasure resizes and that touch indices, the
        // badge and the overlay are placed against.
        mPreviewBackground = (ImageView) findViewById(R.id.preview_background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the background to a square of previewSize times mPreviewScale before the
        // LinearLayout measures its children, so the label is laid out below a preview of the
        // right size.
        int previewSize = Math.round(mPreviewScale * FolderPreview.previewSize);
        ViewGroup.LayoutParams lp = mPreviewBackground.getLayoutParams();
        lp.width = previewSize;
        lp.height = previewSize;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Inside a CellLayout the preview is measured again to span the icon's cells. For example,
        // with previewSize 100, three cells of width 120 and a measured width of 360, the padding
        // is 20 and the preview becomes 340 wide; with two rows of height 130 including the gap,
        // it becomes 100 + 130 = 230 high.
        CellLayout layout = mLauncher.getWorkspace().getParentCellLayoutForView(this);
        if (layout != null) {
            int cellSpanX = getCellCountX();
            int cellSpanY = getCellCountY();
            // A positive gap leaves the cell width alone; otherwise the gap, which is zero or
            // negative, is added to it.
            int cellWidth = layout.getWidthGap() > 0 ? layout.getCellWidth() : (layout.getCellWidth()+layout.getWidthGap());
            int widthPadding = cellSpanX > 1 ? cellWidth - previewSize : 0;
            int width = getMeasuredWidth();
            int widthPreviewMeasureSpec = MeasureSpec.makeMeasureSpec(
                   cellSpanX > 1 ? width - widthPadding : previewSize, MeasureSpec.EXACTLY);

            int cellHeight = layout.getCellHeight() + layout.getHeightGap();
            int heightSpec = previewSize + cellHeight * (cellSpanY - 1);
            int heightPreviewMeasureSpec = MeasureSpec.makeMeasureSpec( heightSpec, MeasureSpec.EXACTLY);

            mPreviewBackground.measure(widthPreviewMeasureSpec, heightPreviewMeasureSpec);

            int items = mFolder.getItemCount();
            // Swiping needs animation turned on, more than one cell across and more than one item;
            // updateScrollAnimator then creates or discards the animator to match.
            mShouldAnimateScroll = isAnimationEnabled() && cellSpanX > 1 && items > 1;
            updateScrollAnimator();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The next FolderPreview will reload the shared preview dimensions and drawable.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Reload the shared preview resources with the next FolderPreview
        needsResourceLoad = true;
        return super.onSaveInstanceState();
    }

    /**
     * Rejects a shortcut already in the model, any item type other than 0, 1 or 100, a full
     * folder, the folder's own model, and any drop while the folder is open.
     */
    private boolean canAcceptItem(ItemInfo item) {
        boolean isInFolder = false;
        if( item instanceof ShortcutInfo ){
            ShortcutInfo sInfo = (ShortcutInfo)item;
            if( mInfo.contains(sInfo) ){
                isInFolder = true;
            }
        }
        return !isInFolder
                && (item.itemType == 0 
                        || item.itemType == 1 
                        || item.itemType == 100
                    )
                && !mFolder.isFull() && (item != mInfo) && !mInfo.opened;
    }

    public boolean acceptsDrop(Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        return canAcceptItem(item);
    }

    public void showDropPreview(Object dragInfo) {
        if (canAcceptItem((ItemInfo) dragInfo)) {
            // The cast assumes the icon's grandparent is an AbstractCellLayout; the highlight
            // takes this icon's cell and span there.
            AbstractCellLayout.LayoutParams lp = (AbstractCellLayout.LayoutParams) getLayoutParams();
            AbstractCellLayout layoutParent = (AbstractCellLayout) getParent().getParent();
            // setCell resets the span to 1x1, so setSpan has to come after it.
            preview.setCell(lp.cellX, lp.cellY);
            preview.setSpan(lp.cellHSpan, lp.cellVSpan);
            preview.setCellLayout(layoutParent);
            preview.animateToAcceptState();

            layoutParent.showFolderAccept(preview);
        }
    }

    /**
     * Needs a TextView icon whose top compound drawable, index 1, is the picture that flies into
     * the preview. The item is added to the model only after a delay of 350 ms, equal to the
     * fly-in duration, so it does not show in the preview before the animation lands.
     */
    public void animateIntoFolder(final ShortcutInfo item, final View icon, final ShortcutInfo info,
            final View folderIcon, final Rect startRect, final float scaleRelativeToDragLayer,
            final Runnable onCompleteRunnable) {
        mIsOpeningAnimation = true;

        View text = icon;
        Drawable front = ((TextView) text).getCompoundDrawables()[1];

        // Sizes are taken from the dropped drawable and the dragged icon's width so that the
        // destination slot matches the image being animated.
        updateLayoutSizes(front.getIntrinsicWidth(), icon.getMeasuredWidth());

        animateOpen(info, folderIcon, startRect, scaleRelativeToDragLayer, 1, onCompleteRunnable);

        animateDrawableIntoPreview(front, 350);
        // The flag is cleared straight after the synchronous calls; it only has to be true while
        // animateDrawableIntoPreview computes the destination slot.
        mIsOpeningAnimation = false;

        // Add the item once the drawable has animated into the preview
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addItem(item);
            }
        }, 350);
    }

    public void hideDropPreview(Object dragInfo) {
        preview.animateToNaturalState();
    }

    public void addItem(ShortcutInfo item) {
        mInfo.add(item);
    }

    public void addItems(List<? extends ShortcutInfo> items,int pageType) {
        mInfo.add(items,pageType);
    }

    /**
     * Recomputes only when the icon size, container width or measured height has changed;
     * setPreviewScale zeroes mIconSize to force a pass. For example, previewSize 100, scale 1,
     * padding 6 and icon 48 give a 88x88 preview, mItemScale of 79/59, about 1.339,
     * mScaledItemSize 64, mStackOffset 15.36, and in a container 120 wide an mOffsetX of 16.
     */
    void updateLayoutSizes(int iconSize,int containerWidth) {
        if( mIconSize != iconSize 
                || mContainerWidth != containerWidth
                || mLastMeasuredHeight != getMeasuredHeight() ){
            mIconSize = iconSize;
            mContainerWidth = containerWidth;

            int heightSize = (int)(FolderPreview.previewSize * mPreviewScale);
            int padding = FolderPreview.previewPadding;
            mPreviewHeight = heightSize - padding * 2;
            mPreviewWidth = mPreviewHeight - mPreviewInset;
            mItemScale = (int) ((mPreviewWidth / 2) * 1.8f) * 1.0f / (int) (mIconSize * 1.24f);
            mScaledItemSize = (int) (iconSize * mItemScale);
            mStackOffset = mScaledItemSize * 0.24f;

            mOffsetX = (mContainerWidth - mPreviewWidth) / 2;
            mOffsetY = getPaddingTop() + padding;

            int cellSpanX = getCellCountX();
            // With several cells the preview is centred in the last cell. For example, a container
            // 360 wide spanning 3 cells gives cells 120 wide, a margin of 32 and mOffsetX = 240 +
            // 16 = 256.
            if (cellSpanX > 1) {
                mCellWidth = containerWidth / cellSpanX;
                int cellWidthPadding = mCellWidth - mPreviewWidth;
                mOffsetX = (cellSpanX - 1) * mCellWidth;
                mOffsetX += cellWidthPadding /2;
            }

            mLastMeasuredHeight = getMeasuredHeight();
            int cellSpanY = getCellCountY();
            // Likewise the preview moves to the last row, with padding added below that row's top.
            if (cellSpanY > 1) {
                mCellHeight = mLastMeasuredHeight / cellSpanY;
                mOffsetY = (cellSpanY - 1) * mCellHeight;
                mOffsetY += padding;
            }
        }
    }

    private void updateSizesForDrawable(Drawable d) {
        updateLayoutSizes(d.getIntrinsicWidth(), getMeasuredWidth());
    }

    /**
     * Writes the pixel centre of a slot into center and returns its scale; the grid clamps to its
     * last slot, and the other styles clamp to mMaxPreviewItems, one past the last slot. The
     * centre adds half of scale times mIconSize to the slot's corner.
     */
    protected float getItemPosition(int index, int[] center) {
        if( mPreviewStyle == 1 ){
            index = Math.min(mMaxPreviewItems-1, index);
        }
        mDrawItem = computeItemState(Math.min(mMaxPreviewItems, index), mDrawItem);
        mDrawItem.posX += mOffsetX;
        mDrawItem.posY += mOffsetY;
        float transX = mDrawItem.posX + mDrawItem.scale * mIconSize / 2;
        float transY = mDrawItem.posY + mDrawItem.scale * mIconSize / 2;
        center[0] = Math.round(transX);
        center[1] = Math.round(transY);
        return mDrawItem.scale;
    }

    /**
     * Same as getItemPosition but for a leading cell, taking the index modulo the number of cells
     * across.
     */
    protected float getCellPosition(int index, int[] center) {
        mDrawItem = computeStackedItemState(index % getCellCountX(), mDrawItem);
        mDrawItem.posX += mOffsetX;
        mDrawItem.posY += mOffsetY;
        float transX = mDrawItem.posX + mDrawItem.scale * mIconSize / 2;
        float transY = mDrawItem.posY + mDrawItem.scale * mIconSize / 2;
        center[0] = Math.round(transX);
        center[1] = Math.round(transY);
        return mDrawItem.scale;
    }

    /**
     * Turns a slot index into position, scale, rotation and darkening for the current style,
     * relative to mOffsetX and mOffsetY; result is reused when not null.
     */
    private PreviewItem computeItemState(int index, PreviewItem result) {
        float offsetX = 0, offsetY = 0, scale = 1f, scaledSize = 1f;
        float rotation = 0;
        int alpha = 0;

        switch (mPreviewStyle) {
        // Example on an 88x88 preview with icon 48: each quarter is 39.6 pixels, the scale is
        // 39.6/48 × 0.9 = 0.7425 (35.64 pixels), and slot 3 lands at 39.6 + 4.4 + 1.98 = 45.98 on
        // both axes.
        case 1: {
            // grid
            float wGap = mPreviewWidth * (1 - getGridInsetHInPreview());
            float hGap = mPreviewHeight * (1 - getGridInsetVInPreview());
            float wItemSize = wGap / 2;
            float hItemSize = hGap / 2;
            float iconSize = wItemSize < hItemSize ? wItemSize : hItemSize;
            float x = (index % 2) * wItemSize;
            float y = (index / 2) * hItemSize;
            offsetY = getPreviewVerticalOffset();
            offsetY += y;
            scale = iconSize / mIconSize;
            scale *= getScaleItemInPreview();
            scaledSize = scale * mIconSize;
            offsetY += (mPreviewHeight - hGap) / 2;
            offsetY += (hItemSize - scaledSize) / 2;
            offsetX += (mPreviewWidth - wGap) / 2;
            offsetX += x;
            offsetX += (wItemSize - scaledSize) / 2;
            break;
        }
        // t goes from 1 for slot 0 to 0 for the last slot, so the division needs mMaxPreviewItems
        // of at least 2. With 3 slots and the sizes from updateLayoutSizes, slot 0 sits at (0, 24)
        // at full size with no darkening, and slot 2 is scaled to 0.65, moved to (37.76, 8.64),
        // multiplied by mItemScale and darkened with alpha 80.
        case 2: {
            // stack
            float t = (1.0f * (mMaxPreviewItems - index - 1)) / (mMaxPreviewItems - 1);
            scale = 1 - 0.35f * (1 - t);
            float moveAmount = (mStackOffset * (1 - t)); 
            scaledSize = mScaledItemSize * scale;
            float diff = (mScaledItemSize * (1 - scale));
            offsetY = mPreviewHeight - (moveAmount + scaledSize + diff);
            offsetX = moveAmount + diff; 
            scale *= mItemScale;
            alpha = (int) (80 * (1 - t));
            break;
        }
        // The fan holds the items not shown in the leading cells, between 1 and mMaxPreviewItems
        // of them, and every item gets the same rotation: 2 items give -52.5 degrees, and 3 or
        // more reach the -60 limit.
        default: { 
            // fanned
            int items = Math.max(1, Math.min(mMaxPreviewItems, mFolder.getItemCount() - (getCellCountX() - 1)));
            rotation = -45 + getSlopStepInPreview() * (items - 1);
            rotation = Math.max(-60, rotation);

            // mPreviewWidth / (items + 1) is an integer division before the float one. With width
            // 88 and 3 items: 22 / 1.4 ≈ 15.71, each slot is about 18.86 wide, and slot 1 at scale
            // 0.8 (38.4 px) gets offsetX = (int)(−9.77 + 34.57 + 0.5) = 25 and offsetY = 24.8.
            float rOffset = (mPreviewWidth / (items + 1) / (2 - 0.2f * items));
            float rWidth = mPreviewWidth - 2 * rOffset;
            float space = rWidth / items;
            float x = rOffset + index * space;

            if( mIsOpeningAnimation ){
                scale = getScaleItemInPreview();
            }else{
                scale = getScaleItemInPreview() * mPreviewScale;
            }
            scaledSize = scale * mIconSize;
            offsetY = .5f * (mPreviewHeight - scaledSize);
            offsetY += getPreviewVerticalOffset();
            offsetX = (int) (0.5f * (space - scaledSize) + x + 0.5f);
            break;
        }
        }

        // Only position, scale and alpha go through the constructor, so scaledSize and rotation
        // are set for both paths below.
        if (result == null) {
            result = new PreviewItem(offsetX, offsetY, scale, alpha);
        } else {
            result.posX = offsetX;
            result.posY = offsetY;
            result.scale = scale;
            result.alpha = alpha;
        }
        result.scaledSize = scaledSize;
        result.rotation = rotation;
        return result;
    }

    /**
     * While scrolling, blends a slot's state toward where it is heading by t, the scroll offset as
     * a fraction of a cell between 0 and 1. Index -1 is treated as slot 0, and an index equal to
     * the item count is treated as the last slot.
     */
    private PreviewItem computeScrollingItemState(int index, PreviewItem result) {
        PreviewItem front = computeItemState(index, result);

        if( mScrollState == STATE_SCROLL ){

            int widthSpan = getCellCountX();
            int items = Math.max(1, Math.min(mMaxPreviewItems, mFolder.getItemCount() - (widthSpan - 1)));
            if( index == -1 ){
                index = 0;
            }else if( index == mFolder.getItemCount() ){
                index = items - 1;
            }

            float t = Math.max(0, Math.min(Math.abs((float) mScrollOffset / mCellWidth), 1));
            float scaledSize = 0f;
            PreviewItem back = null; 

            // The last slot leaving to the right shrinks to nothing in place during the first
            // half, then grows in leading cell 0 during the second half. For example, t = 0.25
            // gives half the slot's scale, and t = 0.75 gives half of cell 0's scale.
            if (index == items-1 && mScrollOffset > 0) {
                // Move the item actually onto the stack
                if( t <= 0.5f ){
                    // front
                    float offset = (1 - t * 2);
                    scaledSize = front.scale * offset;
                    front.rotation *= offset;
                    back = front;
                }else{
                    float offset = (t - 0.5f) * 2;
                    back = computeStackedItemState(0, null);
                    scaledSize = back.scale * offset;
                    back.rotation *= offset;
                }

                // keep the item centered while it shrinks
                float offsetScale = back.scaledSize / back.scale * (back.scale - scaledSize) * 0.5f;
                // The shift added below is half the unscaled size times the scale lost, which
                // keeps the shrinking item centred where it was.
                back.scale = scaledSize;
                back.posY += offsetScale;
                back.posX += offsetScale;
            } else if (index == 0 && mScrollOffset < 0) {
                // Move the item gradually off of the stack
                back = computeStackedItemState(widthSpan - 2, null);

                // Slot 0 moving left slides gradually into the last leading cell, index widthSpan
                // - 2; scrolling only runs with more than one cell, so that index is not negative.
                back.scale = front.scale + t * (back.scale - front.scale);
                back.rotation = front.rotation + t * (back.rotation - front.rotation);
                back.posY = front.posY + t * (back.posY - front.posY);
                back.posX = front.posX + t * (back.posX - front.posX);
                back.alpha = front.alpha + (int) (t * (back.alpha - front.alpha) + .5f);
            } else {
                // Other slots move one place in the scroll direction, with every property
                // interpolated linearly by t.
                if (mScrollOffset < 0) { 
                    // shift left
                    back = computeItemState(index - 1, null);
                } else {
                    // shift right
                    back = computeItemState(index + 1, null);
                }
                back.scale = front.scale + t * (back.scale - front.scale);
                back.rotation = front.rotation + t * (back.rotation - front.rotation);
                back.posY = front.posY + t * (back.posY - front.posY);
                back.posX = front.posX + t * (back.posX - front.posX);
                // Adding 0.5 before the int cast rounds the blended darkening to the nearest whole
                // value.
                back.alpha = front.alpha + (int) (t * (back.alpha - front.alpha) + .5f);
            }

            if (back != null) {
                front = back;
            }
        }
        return front;
    }

    /**
     * Places items in the leading cells, left of the preview: offsetX is negative relative to
     * mOffsetX, which points into the last cell. With mCellWidth 120, 3 cells and padding 6, index
     * 0 is at -(240 - 3) = -237 and index 1 at -117. Items are scaled to 0.8 times mPreviewScale,
     * centred vertically, with no rotation and no darkening.
     */
    private PreviewItem computeStackedItemState(int index, PreviewItem result) {
        float offsetX, scale, rotation, alpha;
        scale = 0.8f * mPreviewScale;
        float scaledSize = scale * mIconSize;
        int widthSpan = getCellCountX();
        offsetX = -((mCellWidth * (widthSpan - index - 1)) - FolderPreview.previewPadding / 2);
        float offsetY = (mPreviewHeight - scaledSize) / 2;
        rotation = 0;
        alpha = 0;

        if (result == null) {
            result = new PreviewItem(offsetX, offsetY, scale, 0);
        } else {
            result.posX = offsetX;
            result.posY = offsetY;
            result.scale = scale;
            result.alpha = (int) alpha;
        }
        result.scaledSize = scaledSize;
        result.rotation = rotation;
        return result;
    }

    /**
     * Scroll blending for the leading cells. lastPos is the last leading cell that holds an item:
     * widthSpan - 2 normally, or itemCount - 1 when there are fewer items than cells.
     */
    private PreviewItem computeScrollingStackedItemState(int index, PreviewItem result) {
        PreviewItem front = computeStackedItemState(index, result);

        if( mScrollState == STATE_SCROLL ){
            int widthSpan = getCellCountX();
            int lastPos = widthSpan - 2;
            if( mFolder.getItemCount() < widthSpan)
                lastPos = mFolder.getItemCount() - 1;

            float t = Math.max(0, Math.min(Math.abs((float) mScrollOffset / mCellWidth), 1));
            float scaledSize = 0f;
            float offset;
            PreviewItem back = null;

            // Cell 0 moving left shrinks away in place during the first half, keeping its centre.
            if (index == 0 && mScrollOffset < 0){
                if( t <= 0.5f ){
                    offset = front.scaledSize / front.scale;
                    offset *= front.scale - front.scale * (1 - t * 2);
                    offset *= .5f;
                    front.scale *= 1 - t * 2;
                    front.rotation  = t * 2 * front.rotation;
                    front.posY += offset;
                    front.posX += offset;
                }else{
                    // In the second half the item appearing at the other end grows in: in the last
                    // leading cell when there are fewer items than cells, otherwise in the fan's
                    // last slot.
                    offset = (t - 0.5f) * 2;
                    // shift something under the dragged one onto the stack
                    if( mFolder.getItemCount() < widthSpan ){
                        // Unlike the other branches, this one is not blended from front; it starts
                        // from the target cell's state and only scales it up around its centre.
                        back = computeStackedItemState(lastPos, null);
                        scaledSize = back.scaledSize / back.scale;
                        scaledSize *= back.scale - back.scale * offset;
                        back.scale *= offset;
                        back.rotation  = offset * back.rotation;
                        back.posY += scaledSize * .5f;
                        back.posX += scaledSize * .5f;
                    }else{
                        // Same slot count as the spread style, so the item grows in the fan's last
                        // slot and its darkening is blended toward that slot's value.
                        int items = Math.max(1, Math.min(mMaxPreviewItems, mFolder.getItemCount() - (getCellCountX() - 1)));
                        back = computeItemState(items-1, null);

                        scaledSize = back.scaledSize / back.scale;
                        scaledSize *= back.scale - back.scale * offset;
                        back.scale *= offset;
                        back.rotation  = offset * back.rotation;
                        back.posX += scaledSize * .5f;
                        back.posY += scaledSize * .5f;
                        back.alpha = front.alpha + (int) (offset * (back.alpha - front.alpha) + .5f);
                    }
                }
            } else if (index == lastPos && mScrollOffset > 0) {
                // With fewer items than cells, the last occupied cell wraps around: it shrinks
                // away, then regrows in cell 0, keeping the shrink centred.
                if( mFolder.getItemCount() < widthSpan ){
                    if( t <= 0.5f ){
                        // front
                        scaledSize = front.scale * (1 - t * 2);
                        front.rotation = (1 - t * 2) * front.rotation;
                        back = front;
                    }else{
                        offset = (t - 0.5f) * 2;
                        back = computeStackedItemState(0, null);
                        scaledSize = back.scale * offset;
                        back.rotation = offset * back.rotation;
                    }

                    // keep the item centered while it shrinks
                    float offsetScale = back.scaledSize / back.scale * (back.scale - scaledSize) * 0.5f;
                    back.scale = scaledSize;
                    back.posY += offsetScale;
                    back.posX += offsetScale;
                }else{
                    // With more items, the last leading cell moves into fan slot 0 as the scroll
                    // goes right.
                    back = computeItemState(0, null);
                    back.scale = front.scale + t * (back.scale - front.scale);
                    back.rotation = front.rotation + t * (back.rotation - front.rotation);
                    back.posY = front.posY + t * (back.posY - front.posY);
                    back.posX = front.posX + t * (back.posX - front.posX);
                    back.alpha = front.alpha + (int) (t * (back.alpha - front.alpha) + .5f);

                }
            } else {
                // Other leading cells shift one cell in the scroll direction.
                if (mScrollOffset < 0) { 
                    // shift left
                    back = computeStackedItemState(index - 1, null);
                } else {
                    // shift right
                    back = computeStackedItemState(index + 1, null);
                }
                back.scale = front.scale + t * (back.scale - front.scale);
                back.rotation = front.rotation + t * (back.rotation - front.rotation);
                back.posY = front.posY + t * (back.posY - front.posY);
                back.posX = front.posX + t * (back.posX - front.posX);
                back.alpha = front.alpha + (int) (t * (back.alpha - front.alpha) + .5f);
            }

            if (back != null) {
                front = back;
            }
        }
        return front;
    }

    /**
     * Translates to the item's position plus the preview origin, scales, and in the spread style
     * applies a camera rotation about the Y axis around the icon centre; pre- and post-translating
     * by half mIconSize makes the rotation pivot on that centre.
     */
    private void drawItem(Canvas canvas, PreviewItem item) {
        canvas.save();
        canvas.translate(item.posX + mOffsetX, item.posY + mOffsetY);
        canvas.scale(item.scale, item.scale);
        Drawable d = item.drawable;
        if( mPreviewStyle == 0 ){
            if( item.rotation != 0 ){
                mRotateMatrix.reset();
                mCamera.save();
                mCamera.rotateY(item.rotation);
                mCamera.getMatrix(mRotateMatrix);
                mCamera.restore();
                mRotateMatrix.preTranslate(-mIconSize / 2, -mIconSize / 2);
                mRotateMatrix.postTranslate(mIconSize / 2, mIconSize / 2);
                canvas.concat(mRotateMatrix);
            }
        }

        if (d != null) {
            // The drawable is drawn at mIconSize and scaled by the canvas. A black SRC_ATOP filter
            // with item.alpha darkens it, and the filter is removed afterwards so later draws of
            // the same drawable are not tinted.
            d.setBounds(0, 0, mIconSize, mIconSize);
            d.setFilterBitmap(true);
            d.setColorFilter(Color.argb(item.alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            d.draw(canvas);
            d.clearColorFilter();
            d.setFilterBitmap(false);
        }
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Text is clipped only when an icon setting exists and turns text drawing off; the label's
        // rectangle is then cut out of the clip while the children draw.
        boolean clipText = mIconSetting == null || mIconSetting.isDrawText() ? false : true;
        if( clipText ){
            int saveCount = canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(mFolderName.getLeft(), mFolderName.getTop(), 
                    mFolderName.getRight(), mFolderName.getBottom(), Region.Op.DIFFERENCE);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }else{
            super.dispatchDraw(canvas);
        }
  
        // Items are drawn over the children, then the edit overlay, centred on the preview
        // background's content width, then the badge, which ends on top.
        drawItems(canvas);
        if (mShowEditOverlay && mEditModeOverlay != null) {
            int x = getScrollX() + mPreviewBackground.getLeft() - mPreviewBackground.getScrollX();
            int leftPadding = mPreviewBackground.getPaddingLeft();
            int rightPadding = mPreviewBackground.getPaddingRight();
            int previewWidth = mPreviewBackground.getWidth() - leftPadding - rightPadding;
            int overlaidWidth = mEditModeOverlay.getWidth();
            int paddingOffset = (previewWidth - overlaidWidth) / 2;
            canvas.drawBitmap(mEditModeOverlay, x + leftPadding + paddingOffset, mPreviewBackground.getTop(), null);
        }
        drawBadge(canvas);
    }

    /**
     * Draws a badge only when badges are on and the folder has contents.
     */
    protected void drawBadge(Canvas canvas){
        // This value stays in place when countType is 2, so the drawer gets 1000 rather than a
        // sum.
        int unreadCount = 1000; // 뱃지의 크기가 일정하게 표시됨.
        if( Launcher.badgeEnabled && mInfo != null && mInfo.contents.size() != 0 && mLauncher != null ){
            // 뱃지 카운트
            if( mInfo.countType != 2 ) {
            	// Sums the per-item counts; a count of exactly 1000 is counted as 1, larger counts
            	// are skipped, and the total is capped at 999. For example, counts 5, 1000 and 998
            	// give 5 + 1 = 6, then min(6 + 998, 999) = 999.
            	int cnt = 0;
            	try {
            		int size = mInfo.contents.size();
	                for (int i=0; i < size; i++) {
	                	Intent itemIntent = mInfo.contents.get(i).getIntent();
	                	if (itemIntent != null) {
			        		int val = mLauncher.getBadgeCountList().getBadgeCount(itemIntent.getComponent());
			        		if (val == 1000)
			        			val = 1;
			        		if (val <= 999)
			        			cnt = Math.min(cnt + val, 999);
	                	}
	                }
	                unreadCount = cnt;
            	}
            	catch (Exception e) {
            		// If reading a count fails, the total gathered so far is still used.
            		unreadCount = cnt;
            	}
            }
   
            // 뱃지 그리기
            if( unreadCount > 0 && mPreviewBackground != null ) {
                BadgeDrawer b = mLauncher.getBadgeCountPainter();
                float scale = 1.0f;
                if( mIconSetting != null ){
                    scale *= mIconSetting.getIconScale();
                }
                // preview cell size * 1/2
                int previewSize = Math.round(FolderPreview.previewSize * mPreviewScale);
                // x starts half a preview size left of the background's right edge, and y at its
                // vertical centre; both are then moved by the launcher's badge offsets times the
                // icon scale.
                int x = mPreviewBackground.getRight() - previewSize/2;
                int width = (int)( Launcher.badgeOffsetX * scale);
                x += width ;
                int y = mPreviewBackground.getTop()+mPreviewBackground.getHeight()/2;
                y += (int)(Launcher.badgeOffsetY *scale);
                b.drawBadge(canvas,unreadCount,x,y,scale,getWidth());
            }
        }
    }

    /**
     * Nothing is drawn without a folder, or when the folder is empty and no drop animation is
     * running. Sizes come from the animating drawable or from the first item on the folder's first
     * page.
     */
    protected void drawItems(Canvas canvas){
        if( mFolder == null ) return;
        if( mFolder.getItemCount() == 0 && !isPreviewAnimating) return;

        ArrayList<ItemInfo> items = mFolder.getItemsInReadingOrderOnFirstPage();
        // Used only when scrolling right past halfway, as the image that grows into leading cell
        // 0.
        ItemInfo dragItem = mFolder.getLastItem();
        if( isPreviewAnimating ){
            updateSizesForDrawable(mAnimatingItem.drawable);
        }else{
            if( items.size() == 0 ) return;
            Drawable first = mFolder.getItemDrawable(items.get(0));
            updateSizesForDrawable(first);
        }

         // Fan slot i shows items[i + widthSpan - 1], because the first widthSpan - 1 items sit in
         // the leading cells. For example, with 3 cells and 6 items, items 0 and 1 are in leading
         // cells and slots 0 to 3 show items 2 to 5.
         int total = Math.min(items.size(), mMaxPreviewItems);
         Drawable d;

         if( !isPreviewAnimating ){

            int widthSpan = getCellCountX();
            // skip the first scrolling item, it is already drawn
            boolean isMoveFirst = false;
            // skip the first stacked item, it is already drawn
            boolean endAnimation = false;

            if( mScrollState == STATE_SCROLL ){

                // After the halfway point of a scroll, the item that is coming in is drawn first,
                // so the regular loops below draw over it.
                float offset = Math.max(0, Math.min(Math.abs((float) mScrollOffset / mCellWidth), 1));
                if( offset > 0.5f ){
                    // Index of the first item past the fan; scrolling left brings it in, and when
                    // it does not exist, item 0 is drawn wrapping around instead.
                    int posIndex = widthSpan-1+mMaxPreviewItems;
                    if( mScrollOffset < 0 ){
                        if( posIndex < items.size() ){
                            d = mFolder.getItemDrawable(items.get(posIndex));
                        }else{
                            d = mFolder.getItemDrawable(items.get(0));
                        }
                        // The state computed for cell 0 here is the incoming item's state, so
                        // endAnimation makes the stacked loop skip cell 0's own draw.
                        mDrawItem = computeScrollingStackedItemState(0, mDrawItem);
                        mDrawItem.drawable = d;
                        drawItem(canvas, mDrawItem);
                        endAnimation = true;
                    }else{
                        // When items overflow the fan, scrolling right shows the folder's last
                        // item growing into cell 0, and isMoveFirst makes the fan loop skip its
                        // first draw, slot total - 1.
                        if( posIndex < items.size() ){
                            d = mFolder.getItemDrawable(dragItem);
                            mDrawItem = computeScrollingItemState(mMaxPreviewItems-1, mDrawItem);
                            mDrawItem.drawable = d;
                            drawItem(canvas, mDrawItem);
                            isMoveFirst = true;
                        }
                    }
                }

            }

            // Show scrolling items.
            for (int i = total-1; i >= 0; i-- ) {
                // Slots are drawn from last to first, so lower slots paint over higher ones.
                if( i+widthSpan -1 < items.size() ){
                    if( isMoveFirst ){
                        isMoveFirst = false;
                    }else{
                        d = mFolder.getItemDrawable(items.get(i+widthSpan-1));

                        mDrawItem = computeScrollingItemState(i, mDrawItem);
                        mDrawItem.drawable = d;
                        drawItem(canvas, mDrawItem);
                    }
                }
            }

            // Draw stacked preview
            for( int i = 0; i < items.size() && i < widthSpan-1 ; i++ ){
                // Already drawn above as the incoming item.
                if( i == 0 && endAnimation ){
                    continue;
                }
                ItemInfo item = items.get(i);
                d = mFolder.getItemDrawable(item);

                // Draw hovering effect
                if( mPressedBitmap != null && mPressedItem != null && item == mPressedItem ){
                    // The hover bitmap carries a shadow margin, so it is shifted up and left by
                    // half the scaled shadow size to frame the icon.
                    PreviewItem  hover = computeStackedItemState(i, null);
                    float transX = -.5f * hover.scale * LayoutConstants.shadowSize;
                    float transY = transX;
                    canvas.save();
                    canvas.translate( hover.posX + mOffsetX + transX, hover.posY + mOffsetY + transY);
                    canvas.scale(hover.scale,hover.scale);
    
                    canvas.drawBitmap(mPressedBitmap, 0, 0, null);
                    canvas.restore();
                }
    
                // Leading cells are drawn last, above the fan.
                mDrawItem = computeScrollingStackedItemState(i, mDrawItem);
                mDrawItem.drawable = d;
                drawItem(canvas, mDrawItem);
            }

        }else{
            drawItem(canvas,mAnimatingItem);
        }
    }

    public void setIconSetting(Utilities.IconTextStyle iconSetting) {
        mIconSetting = iconSetting;

        if (mFolderName != null) {
            mFolderName.setIconSetting(iconSetting);
        }
    }

    public Utilities.IconTextStyle getIconSetting() {
        return mIconSetting;
    }

    boolean isPreviewAnimating = false;

    /**
     * Flies the drawable from its centred, unscaled position into fan slot 0, interpolating
     * position and scale; rotation is not animated. isPreviewAnimating makes drawItems draw only
     * this item until the animator ends.
     */
    private void animateDrawableIntoPreview(final Drawable drawable,int animatorDuration) {
        updateSizesForDrawable(drawable);

        PreviewItem destinationProperties = computeItemState(0, null);

        final float endX = (mPreviewWidth -  drawable.getIntrinsicWidth())/2;
        final float endY = (mPreviewHeight - drawable.getIntrinsicHeight())/2;

        mAnimatingItem.drawable = drawable;

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        final PreviewItem p = destinationProperties;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();

                mAnimatingItem.posX = endX + percent * (p.posX - endX);
                mAnimatingItem.posY = endY + percent * (p.posY - endY);
                mAnimatingItem.scale = 1 + percent * (p.scale - 1);
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isPreviewAnimating = true;
            }

            @Override
            public void  	onAnimationEnd(Animator animation) {
                isPreviewAnimating = false;
            }
        });
        va.setDuration(animatorDuration);
        va.start();
    }

    public void setTextVisible(boolean visible) {
        if (visible) {
            mFolderName.setVisibility(VISIBLE);
        } else {
            mFolderName.setVisibility(INVISIBLE);
        }
    }

    public boolean getTextVisible() {
        return mFolderName.getVisibility() == VISIBLE;
    }

    @Override
    public void onContentsChanged(AppListModel info) {
        // Runs the redraw directly on the main thread and posts it from any other thread; each
        // model callback below follows the same pattern.
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onAdd(AppListModel model,
            List<? extends ItemInfo> items) {
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onRemove(AppListModel model,
            List<? extends ItemInfo> items) {
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onAddAndRemove(AppListModel model,
            List<? extends ItemInfo> added,
            List<? extends ItemInfo> removed) {
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onItemUpdated(AppListModel model,
            ItemInfo item) {
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onItemsChanged(AppListModel model) {
        if( Looper.myLooper() == Looper.getMainLooper() ){
            mInvalidateRunnable.run();
        }else{
            post(mInvalidateRunnable);
        }
    }

    @Override
    public void onTitleChanged(AppListModel folderInfo, CharSequence title) {
        mFolderName.setText(title.toString());
        // The folder_name_format string is filled with the title to form the accessibility
        // description.
        setContentDescription(String.format(getContext().getString(R.string.folder_name_format),title));
    }

    /**
     * 1 unless the icon sits in a CellLayout; the span counts decide multi-cell layout, scrolling
     * and hit testing throughout.
     */
    public int getCellCountX() {
        return (getLayoutParams() instanceof CellLayout.LayoutParams) ?
            ((CellLayout.LayoutParams)getLayoutParams()).cellHSpan : 1;
    }
    public int getCellCountY() {
        return (getLayoutParams() instanceof CellLayout.LayoutParams) ?
                ((CellLayout.LayoutParams)getLayoutParams()).cellVSpan  : 1;
    }

    /**
     * Only leading cells, index below the cell count minus 1, get bounds; others are set empty so
     * they can never be hit. The size is the drawable's intrinsic size, not scaled.
     */
    private void getItemBounds(ItemInfo item,int index,Rect bounds){        
        int totalCells = getCellCountX();
        if( totalCells > 1 && index < totalCells-1 ){
            Drawable d = mFolder.getItemDrawable(item);
            mDrawItem = computeStackedItemState(index, mDrawItem);
            mDrawItem.drawable = d;

            bounds.left = (int)(mDrawItem.posX+mOffsetX);
            bounds.top = (int)(mDrawItem.posY+mOffsetY);
            bounds.right = bounds.left + d.getIntrinsicWidth();
            bounds.bottom = bounds.top + d.getIntrinsicHeight();
        }else{
            bounds.setEmpty();
        }
    }

    /**
     * Scans the first page's items and returns the first one whose leading-cell bounds contain the
     * point. For example, with 3x2 cells the loop checks up to 5 items, but only indices 0 and 1
     * can match. mHitRect keeps the matching bounds.
     */
    private ItemInfo getItemAt(int x,int y){
        int totalCells = getCellCountX()*getCellCountY();
        if( totalCells > 1 ){
            ArrayList<ItemInfo> items = mFolder.getItemsInReadingOrderOnFirstPage();

            Rect bounds = mHitRect;

            for( int i = 0; i < items.size() && i < totalCells-1; i++ ){
                ItemInfo item = items.get(i);
                getItemBounds(item, i, bounds);

                if( bounds.contains(x, y) ){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Splits the preview background's size into the span grid and returns the row-major index, the
     * vertical cell times widthSpan plus the horizontal cell, or -1 when the point is outside. For
     * example, width 340 with 3 cells gives cells 113 wide, so x = 200, y = 50 in one row gives 1.
     */
    private int getCellIndexAt(int x,int y){

        int widthSpan = getCellCountX();
        int heightSpan = getCellCountY();

        int cellWidth =  mPreviewBackground.getWidth()/widthSpan;
        int cellHeight =  mPreviewBackground.getHeight()/heightSpan;

        Rect bounds = mHitRect;
        int left = 0,right = 0,top = 0,bottom = 0;

        for( int row = 0; row < widthSpan; row++ ){
            left = row*cellWidth;
            right = left+cellWidth;

            for( int col = 0; col < heightSpan; col++ ){
                top = col*cellHeight;
                bottom = top+cellHeight;


                bounds.left = left;
                bounds.top = top;
                bounds.right = right;
                bounds.bottom = bottom;

                if( bounds.contains(x, y) ){
                    return col*widthSpan + row;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a copy enlarged by the shadow size, with the icon centred and an outline drawn by
     * mShadowRenderer; null input gives null.
     */
    private Bitmap createDragBitmap(Bitmap bitmap,int width,int height){
        Bitmap result = null;
        if( bitmap != null ){
            int shadowSize = LayoutConstants.shadowSize;
            result = Bitmap.createBitmap(bitmap.getWidth()+shadowSize, bitmap.getHeight()+shadowSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            int left= shadowSize/2;
            int top = shadowSize/2;
            canvas.drawBitmap(bitmap, left, top, null);
            mShadowRenderer.drawOutline(result, canvas, height, width);
            // Detaches the bitmap from the temporary canvas once drawing is done.
            canvas.setBitmap(null);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every branch ends in super.onTouchEvent except the consumed ones, so the normal click
        // and long-press handling still sees the gesture.
        final int action = ev.getAction();

        final boolean doAnimateScroll = mShouldAnimateScroll;
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            mTouchDownX = mTouchLastX = x;
            mTouchDownY = mTouchLastY = y;
            mPressedItem = null;
            // While a scroll is running, a new touch is consumed without recording a press.
            if( mScrollState == STATE_NORMAL ){
                mPressedIndex = getCellIndexAt((int) x, (int) y);
                mPressedItem = getItemAt((int) x, (int) y);
                if( mPressedBitmap != null ){
                    mPressedBitmap.recycle();
                    mPressedBitmap = null;
                }
                // The outlined hover bitmap is built only when the touch lands on an item in a
                // leading cell.
                if( mPressedItem != null ){
                    mPressedBitmap = createDragBitmap(mPressedItem.getIcon(mLauncher.getIconCache()),
                            mIconDimension,
                            mIconDimension);
                    invalidate();
                }
            }else{
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Swipes are recognised only when mShouldAnimateScroll was true when the event
            // started.
            if( doAnimateScroll ){
                if( mScrollState == STATE_SCROLL ){
                    mTouchLastX = x;
                    mTouchLastY = y;
                    return true;
                }else{
                    // mTouchLastX changes only once a scroll starts, so before that dx and dy are
                    // measured from the touch-down point.
                    int dx = (int) (x - mTouchLastX);
                    int dy = (int) (y - mTouchLastY);
                    // |dx| / |dy| is integer division, so the ratio is 0 or at least 1 and the
                    // angle test passes only when |dx| ≥ |dy|; dy of 0 uses π/3 and passes. For
                    // example, dx 20, dy 15 gives 1, atan 0.785 > π/6, so it scrolls; dx 20, dy 25
                    // gives 0 and does not.
                    float angle = (float) 
                            Math.atan(dy == 0 ? (float) (Math.PI / 3) : Math.abs(dx) / Math.abs(dy));
                    // A scroll also cancels the long press and drops the hover bitmap, and a
                    // positive dx scrolls right (direction 1) while a negative one scrolls left
                    // (direction 0).
                    if( mScrollState == STATE_NORMAL && Math.abs(dx) > mTouchSlop && angle > (float) (Math.PI / 6) ){
                        mScrollState = STATE_SCROLL;
                        cancelLongPress();

                        mTouchLastX = x;
                        mTouchLastY = y;

                        if( mPressedBitmap != null ){
                            mPressedBitmap.recycle();
                            mPressedBitmap = null;
                        }

                        if( dx > 0 ){
                            scrollRight();
                        }else if( dx < 0 ){
                            scrollLeft();
                        }
                    }
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP :
            // A press that turned into a scroll never launches anything.
            if( mScrollState == STATE_SCROLL ){
                mPressedIndex = 0;
                mPressedItem = null;
            }else{
                // The press counts only if it ends in the same cell where it began; looking the
                // item up again also refreshes mHitRect with that item's bounds for launchItem.
                int index = getCellIndexAt((int) x, (int) y);
                if (mPressedIndex != index){
                    mPressedIndex = 0;
                    mPressedItem = null;
                }else{
                    mPressedItem = getItemAt((int) x, (int) y);
                }
            }
            if( mPressedBitmap != null ){
                mPressedBitmap.recycle();
                mPressedBitmap = null;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL :
            mPressedIndex = 0;
            mPressedItem = null;
            if( mPressedBitmap != null ){
                mPressedBitmap.recycle();
                mPressedBitmap = null;
                invalidate();
            }
            break;
        }
        // Passing the event on lets the superclass call performClick on a tap.
        return super.onTouchEvent(ev);
    }

    /**
     * While scrolling, a click is reported as handled and nothing happens. Otherwise a pressed
     * leading-cell item is launched, and the default click runs only for a press outside the grid
     * (-1) or at a cell index of at least the cell count across minus 1.
     */
    @Override
    public boolean performClick() {
        boolean handled = true;
        if( mScrollState == STATE_NORMAL ){
            if( mPressedItem != null ){
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                playSoundEffect(SoundEffectConstants.CLICK);
                launchItem(mPressedItem, mHitRect);
            }else if( mPressedIndex == -1 || mPressedIndex >= getCellCountX()-1 ){
                handled = super.performClick();
            }
        }
        return handled;
    }

    /**
     * Moves the given bounds to screen coordinates in place, so the caller's Rect, mHitRect from
     * performClick, is changed. Intents with the PLANET category go through PlanetShortcut, and
     * all others through startActivitySafely.
     */
    public void launchItem(ItemInfo item,Rect bounds){
        int[] pos = new int[2];
        getLocationOnScreen(pos);

        bounds.offset(pos[0], pos[1]);

        Intent intent = item.getIntent();
        intent.setSourceBounds(bounds);
        if(intent.hasCategory("com.cysanix.launcher.shortcut.category.PLANET")) {
            PlanetShortcut ps = new PlanetShortcut(mLauncher);
            ps.startShortcut(this, mLauncher, intent);
        } else {
            mLauncher.startActivitySafely(this, intent, item);
        }
    }
    
    public int getFolderNameHeight() {
    	return mFolderName.getMeasuredHeight();
    }
    public int getPreviewBackgroundWidth() {
    	return mPreviewBackground.getMeasuredWidth();
    }
    public int getPreviewBackgroundHeight() {
    	return mPreviewBackground.getMeasuredHeight();
    }
    
    /**
     * Mutable slot state, overwritten by the compute methods; alpha is the darkening strength that
     * drawItem passes to a black color filter.
     */
    class PreviewItem {
        Drawable drawable;
        float posX, posY, scale, rotation;
        int alpha;
        float scaledSize;

        PreviewItem(float x, float y, float s, int a) {
            posX = x;
            posY = y;
            scale = s;
            alpha = a;
        }

        @Override
        public String toString() {
            return "r:" + rotation + ", x:" + posX + ", y:" + posY + ", s:" + scale + ", a:" + alpha;
        }
    }

    public void setEditModeOverlay(Bitmap editModeOverlay) {
        mEditModeOverlay = editModeOverlay;
        invalidate();
    }

    public boolean containsItem(Object itemObj) {
        boolean loop = false;
        // Matches by identity, not equals, so only the model's own instance is found.
        for (ItemInfo cmp:mInfo.contents) {
            if(itemObj == cmp) {
                loop = true;
                break;
            }
        }
        return loop;
    }

    public View getItemView(Object itemInfo) {
        ShortcutInfo item = (ShortcutInfo) itemInfo;
        return mFolder.findViewForItem(item);
    }

    /**
     * Keeps mScrollAnimator in step with mShouldAnimateScroll. Ending a running animator here
     * still calls onAnimationEnd, so its reorder is still posted.
     */
    private void updateScrollAnimator() {
        if (!mShouldAnimateScroll) {
            if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
                mScrollAnimator.end();
            }
            mScrollAnimator = null;
        } else if (mScrollAnimator == null) {
            // One 300 ms animator is reused for every swipe; startScroll only sets the direction
            // before starting it.
            mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
            mScrollAnimator.setDuration(300);
            mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    // Direction 0 takes the offset from 0 to -mCellWidth, any other direction from
                    // 0 to +mCellWidth, and each frame redraws with the new offset.
                    mScrollOffset = mScrollDirection == 0 ? (int) (percent * -mCellWidth) : (int) (percent * mCellWidth);
                    invalidate();
                }
            });

            mScrollAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reorder and reset are posted for a later pass, so mScrollState stays
                    // STATE_SCROLL until then and touches in between are still consumed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            moveEdgeItem(mScrollDirection);
                            mScrollState = STATE_NORMAL;
                            mScrollOffset = 0;
                            invalidate();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    /**
     * A request is ignored while a scroll is running, so the direction cannot change
     * mid-animation.
     */
    public void startScroll(int dir){

        if( mScrollAnimator == null || !mScrollAnimator.isRunning() ){
            mScrollDirection = dir;
            if (mScrollAnimator != null) {
                mScrollAnimator.start();
            }
        }
    }

    /**
     * Needs at least two items on the first page. Direction 0 moves the first item to the last
     * position; any other direction moves the item from getLastItem to position 0.
     */
    public void moveEdgeItem(int dir){
        ArrayList<ItemInfo> pages = mFolder.getItemsInReadingOrderOnFirstPage();
        if( pages.size() > 1 ){
            ItemInfo dragItem = mFolder.getLastItem();
            if( dir == 0 ){
                mFolder.moveItemTo(pages.get(0), mFolder.getItemCount()-1);
            }else{
                mFolder.moveItemTo(dragItem, 0);
            }
        }
    }

    public boolean isPreviewAnimated(){
        return mShouldAnimateScroll;
    }

    /**
     * Animation counts as enabled when no launcher is attached.
     */
    public boolean isAnimationEnabled(){
        return mLauncher != null ? mLauncher.isPreviewAnimationEnabled() : true;
    }

    public void scrollLeft(){
        startScroll(0);
    }

    public void scrollRight(){
        startScroll(1);
    }

    protected abstract void animateOpen(ItemInfo info, View folderIcon, Rect r,
                                        float scaleRelativeToDragLayer,int animationType, Runnable onCompleteRunnable);
    public abstract void setPreviewCallback(DragObject object);

    /** An item dropped on the icon goes into its folder. */
    public abstract void onDrop(DragObject d);

    protected int getPreviewVerticalOffset(){
        return 0;
    }

    public void setPreviewStyle(int previewStyle){
        mPreviewStyle = previewStyle;
        initPreview();
        invalidate();
    }

    /**
     * Zeroing mIconSize makes the next updateLayoutSizes call recompute, since the cached sizes
     * depend on the scale.
     */
    public void setPreviewScale(float scale){
        if( scale != mPreviewScale ){
            mIconSize = 0; // force update
            requestLayout();
        }
        mPreviewScale = scale;
    }

    public float getPreviewScale(){
        return mPreviewScale;
    }

    /**
     * loc is left unchanged when there is no preview background.
     */
    public void getPreviewLocation(int[] loc){
        if( mPreviewBackground != null ){
            loc[0] = mPreviewBackground.getLeft();
            loc[1] = mPreviewBackground.getTop();
        }
    }

    /**
     * Drop target highlight drawn by the cell layout while an item hovers over a folder icon.
     */
    public static class FolderPreview {
        /**
         * Shared preview size and padding in pixels, read by every icon's measuring and layout
         * code and loaded by the first FolderPreview after needsResourceLoad is set.
         */
        public static int previewSize = -1;
        public static int previewPadding = -1;
        public int cellX;
        public int cellY;
        /**
         * Highlight sizes written by the accept and natural animators for the cell layout to draw.
         */
        public float outerWidth;
        public float outerHeight;
        public float innerWidth;
        public float innerHeight;
        private AbstractCellLayout cellLayout;
        private ValueAnimator acceptAnimator;
        private ValueAnimator neutralAnimator;
        public int spanX = 1;
        public int spanY = 1;
        public AbstractFolderIcon folderIcon = null;
        public Drawable outerDrawable = null;
        public Drawable innerDrawable = null;
        private boolean animating = false;
        /**
         * Size factor used only when no folderIcon is attached.
         */
        public float scale = 1.0f;
        public int mode = 0;

        public FolderPreview(Launcher launcher, AbstractFolderIcon folderIcon) {
            this.folderIcon = folderIcon;
            Resources res = launcher.getResources();
            outerDrawable = launcher.getIconTheme().getDrawable(R.drawable.foldericon);
            innerDrawable = launcher.getIconTheme().getDrawable(R.drawable.foldericon);

            // Shared values are loaded once until the icon requests a reload
            if (needsResourceLoad) {
                // Loaded once and then kept until onSaveInstanceState on any icon sets
                // needsResourceLoad again.
                previewSize = res.getDimensionPixelSize(R.dimen.folder_preview_size);
                previewPadding = res.getDimensionPixelSize(R.dimen.folder_preview_padding);
                folderLeaveDrawable = launcher.getIconTheme().getOriginalDrawable(R.drawable.folder_leave);
                needsResourceLoad = false;
            }
        }

        /**
         * Cancels any shrink in progress, then grows the highlight over 100 ms and invalidates the
         * cell layout on every frame.
         */
        public void animateToAcceptState() {
            animating = true;
            if (neutralAnimator != null) {
                neutralAnimator.cancel();
            }
            acceptAnimator = ValueAnimator.ofFloat(0f, 1f);
            acceptAnimator.setDuration(100);
            acceptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int cellCountY = 1;
                    float percent = (Float) animation.getAnimatedValue();
                    int width;
                    if (folderIcon != null) {
                        width = folderIcon.mPreviewBackground.getMeasuredWidth();
                    } else {
                        width = Math.round(previewSize * scale);
                    }
                    int height;
                    if (folderIcon != null) {
                        height = folderIcon.mPreviewBackground.getMeasuredHeight();
                    } else {
                        height = Math.round(previewSize * scale);
                    }
                    int cellCountX;
                    if (folderIcon != null) {
                        cellCountX = folderIcon.getCellCountX();
                        cellCountY = folderIcon.getCellCountY();
                    } else {
                        cellCountX = 1;
                    }
                    // At the end the outer shape is 30% and the inner 15% larger, divided by the
                    // span count so wide icons grow less. For example, a width of 100 over one
                    // cell gives an outer width of 130 and an inner of 115; over two cells the
                    // outer width is 115.
                    outerWidth = (percent * 0.3f / cellCountX + 1.0f) * width;
                    outerHeight = (percent * 0.3f / cellCountY + 1.0f) * height;
                    innerWidth = width * (percent * 0.15f / cellCountX + 1.0f);
                    innerHeight = height * (percent * 0.15f / cellCountY + 1.0f);
                    if (cellLayout != null) {
                        cellLayout.invalidate();
                    }
                }
            });
            acceptAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The background and edit overlay are hidden while the cell layout draws the
                    // highlight in their place.
                    if (folderIcon != null) {
                        folderIcon.mPreviewBackground.setVisibility(INVISIBLE);
                        folderIcon.mShowEditOverlay = false;
                    }
                }
            });
            acceptAnimator.start();
        }

        public void animateToNaturalState() {
            if (acceptAnimator != null) {
                acceptAnimator.cancel();
            }
            // Always shrinks from full enlargement, wherever the accept animation stopped, and
            // also invalidates the cell layout's parent on each frame.
            neutralAnimator = ValueAnimator.ofFloat(0f, 1f);
            neutralAnimator.setDuration(100);
            neutralAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int cellCountY = 1;
                    float percent = (Float) animation.getAnimatedValue();
                    int width;
                    if (folderIcon != null) {
                        width = folderIcon.mPreviewBackground.getMeasuredWidth();
                    } else {
                        width = Math.round(previewSize * scale);
                    }
                    int height;
                    if (folderIcon != null) {
                        height = folderIcon.mPreviewBackground.getMeasuredHeight();
                    } else {
                        height = Math.round(previewSize * scale);
                    }
                    int cellCountX;
                    if (folderIcon != null) {
                        cellCountX = folderIcon.getCellCountX();
                        cellCountY = folderIcon.getCellCountY();
                    } else {
                        cellCountX = 1;
                    }
                    outerWidth = ((1.0f - percent) * 0.3f / cellCountX + 1.0f) * width;
                    outerHeight = ((1.0f - percent) * 0.3f / cellCountY + 1.0f) * height;
                    innerWidth = width * ((1.0f - percent) * 0.15f / cellCountX + 1.0f);
                    innerHeight = height * ((1.0f - percent) * 0.15f / cellCountY + 1.0f);
                    if (cellLayout != null) {
                        cellLayout.invalidate();
                        if (cellLayout.getParent() != null) {
                            ((View) cellLayout.getParent()).invalidate();
                        }
                    }
                }
            });
            neutralAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only at the end does it remove the highlight from the cell layout, show the
                    // background and overlay again and clear animating.
                    if (cellLayout != null) {
                        cellLayout.hideFolderAccept(FolderPreview.this);
                    }
                    if (folderIcon != null) {
                        folderIcon.mPreviewBackground.setVisibility(VISIBLE);
                        folderIcon.mShowEditOverlay = true;
                    }
                    animating = false;
                }
            });
            neutralAnimator.start();
        }

        /**
         * Resets the span to 1x1, so callers set the span afterwards.
         */
        public void setCell(int x, int y) {
            cellX = x;
            cellY = y;
            spanX = 1;
            spanY = 1;
        }

        public void setSpan(int x, int y) {
            spanX = x;
            spanY = y;
        }

        public void setCellLayout(AbstractCellLayout layout) {
            cellLayout = layout;
        }

        public float getInnerWidth() {
            return innerWidth;
        }

        public float getInnerHeight() {
            return innerHeight;
        }

        public Drawable getInnerDrawable() {
            return innerDrawable;
        }

        public boolean isAnimating() {
            return animating;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
