/*
 * Two preview views live here as static nested classes. IconGrid places child icons in square
 * cells, five per row, with padding and spacing scaled by screen density; setIcons adds one
 * ImageView per bitmap. ThemeScrollView scrolls a LinearLayout with id list_main horizontally,
 * centers it when it is narrower than the viewport, and draws its own track-and-thumb scrollbar.
 * It reports the range of visible fixed-width items to a listener on each scroll and scrolls a
 * selected item into view, deferring that until it has a width.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.launcher.R;

public class PrevWidgets {
    /**
     * GridLayout Desired Keypoint:<br>
     * 1. GridLayout has 5 columns. 2. spacing should be created
     */
    public static class IconGrid extends ViewGroup {

        public static final int COLUMN_COUNT = 5;

        /**
         * rows is set to 1 and only read in onMeasure, so the measured height covers one row of
         * cells.
         */
        private int columns;
        private int rows;
        private int spacing;
        private int padding;

        private static int paddingDp = 8;
        private static int spacingDp = 5;

        public IconGrid(Context context) {
            this(context, null);
        }

        public IconGrid(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public IconGrid(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            this.columns = COLUMN_COUNT;
            this.rows = 1;

            // Scales dp to pixels, e.g. density 2.0 gives padding 16 and spacing 10.
            final float scale = getResources().getDisplayMetrics().density;

            this.padding = (int) (paddingDp * scale);

            this.spacing = (int) (spacingDp * scale);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int width = getMeasuredWidth();
            int childrenWidth = width;

            // Cell edge is (width - padding) / columns - spacing; width 500 with the values above
            // gives 484 / 5 = 96, minus 10, so 86.
            int childSpec = MeasureSpec.makeMeasureSpec(
                    ((childrenWidth - this.padding) / this.columns)
                            - this.spacing, MeasureSpec.EXACTLY);

            // Measure all children
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                // Same EXACTLY spec for width and height, so every child is a square cell.
                child.measure(childSpec, childSpec);
            }

            int childSize = ((childrenWidth - this.padding) / this.columns) - this.spacing;
            // Height for the example is (10 + 86 + 16) * 1 = 112.
            int height = ((this.spacing + childSize + padding) * this.rows);

            setMeasuredDimension(width, height);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                // Children fill row by row, e.g. index 7 lands in row 1, column 2.
                int col = index % this.columns;
                int row = index / this.columns;
                // x is half the padding plus half the spacing plus one cell and spacing per
                // column; column 2 in the example gives 8 + 5 + 96 * 2 = 205.
                int childX = this.padding / 2 + this.spacing / 2
                        + ((child.getMeasuredWidth() + this.spacing) * col);
                int childY = this.padding / 2 + this.spacing / 2
                        + ((child.getMeasuredHeight() + this.spacing) * row);

                child.layout(childX, childY, child.getMeasuredWidth() + childX,
                        child.getMeasuredHeight() + childY);
            }
        }

        public void setIcons(Bitmap[] iconBitmaps) {
            // null clears the grid; a non-null array is appended to any existing children without
            // clearing them.
            if (iconBitmaps == null) {
                removeAllViews();
                return;
            }

            for (int index = 0; index < iconBitmaps.length; index++) {
                ImageView imageView = new ImageView(getContext());
                // CENTER_INSIDE only scales a bitmap down, so icons larger than the cell shrink
                // and smaller ones keep their size.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(iconBitmaps[index]);
                addView(imageView);
            }
        }

    }

    public static class ThemeScrollView extends HorizontalScrollView {

        /**
         * Starts at -1 and is applied by the first onLayout; setSelectionItem can change it first.
         */
        private int selectedItem = -1;
        /**
         * True until the first layout applies selectedItem, and set again whenever
         * setSelectionItem is called before the view has a width.
         */
        private boolean needsInitialSelection = true;
        private boolean centerViewPort;

        private Drawable thumbDrawable = getResources().getDrawable(R.drawable.scroll_color);
        private Drawable trackDrawable = getResources().getDrawable(R.drawable.scroll_bg);
        /**
         * Left value insets the scrollbar from both side edges; bottom value lifts it above the
         * bottom padding.
         */
        private int scrollbarPaddingLeft = getResources().getDimensionPixelSize(R.dimen.theme_setting_scrollbar_paddingLeft);
        private int scrollbarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.theme_setting_scrollbar_paddingBottom);

        public ThemeScrollView(Context context) {
            this(context, null);
        }

        public ThemeScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ThemeScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Set in onFinishInflate; onLayout dereferences it and casts its params to
         * FrameLayout.LayoutParams, which holds when list_main is this scroll view's direct child.
         */
        private LinearLayout listMain;

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            this.listMain = (LinearLayout) this.findViewById(R.id.list_main);
        }

        /**
         * check item list type
         * 
         * @return
         */
        public boolean isItemListType() {
            // True only once list_main was found and initializeItem gave a positive width, which
            // also keeps computeVisibleItem from dividing by zero.
            return this.listMain != null && this.itemWidth > 0;
        }

        /**
         * Gravity is reset to NO_GRAVITY on every pass and set before super.onLayout, so centering
         * applies in this same pass and is dropped as soon as the content outgrows the viewport.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // place center - if the content fits into the viewport
            ((FrameLayout.LayoutParams) this.listMain.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
            if (this.centerViewPort) {
                final int viewPort = computeHorizontalScrollExtent();
                int outerBounds = computeHorizontalScrollRange();
                // A range of 0 falls back to the first child's measured width.
                if (outerBounds == 0) {
                    View child = getChildAt(0);
                    if (child != null)
                        outerBounds = child.getMeasuredWidth();
                }
                if (viewPort >= outerBounds) {
                    ((FrameLayout.LayoutParams) this.listMain.getLayoutParams()).gravity = Gravity.CENTER;
                }
            }

            super.onLayout(changed, l, t, r, b);

            // Runs after super.onLayout so setSelectionItem sees real widths, and only once per
            // deferral.
            if (this.needsInitialSelection) {
                this.needsInitialSelection = false;
                setSelectionItem(this.selectedItem);
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            // Every scroll recomputes the visible item range from the new scroll x.
            computeVisibleItem(l);
        }

        public void setOnItemStateListener(OnVisibleItemListener listener) {
            this.itemStateListener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            /* Draw the custom scrollbar */

            final int viewPort = computeHorizontalScrollExtent();
            final int outerBounds = computeHorizontalScrollRange();

            // Drawn only when the content is wider than the viewport, which also keeps outerBounds
            // - viewPort above zero in the thumb division.
            if (viewPort < outerBounds) {
                // Shifted by the scroll offset because the canvas is in content coordinates,
                // keeping the track fixed on screen.
                final int trackLeft = scrollbarPaddingLeft + mScrollX;
                final int bottom = getHeight() - scrollbarPaddingBottom
                        - getPaddingBottom();
                this.trackDrawable.setBounds(trackLeft, bottom
                        - this.trackDrawable.getIntrinsicHeight(),
                        mScrollX + getWidth() - scrollbarPaddingLeft,
                        bottom);
                this.trackDrawable.draw(canvas);

                final int trackWidth = getWidth() - scrollbarPaddingLeft * 2;
                // Thumb width is the visible share of the track, and its left edge moves with the
                // scrolled share, e.g. track 600, extent 400 and range 1200 give thumb 200; at
                // offset 400 of the 800 scrollable, (600 - 200) * 400 / 800 puts it 200 past the
                // track start.
                final int thumbWidth = Math.round((float) trackWidth
                        * viewPort / outerBounds);
                final int thumbLeft = Math
                        .round((float) (trackWidth - thumbWidth)
                                * computeHorizontalScrollOffset() / (outerBounds - viewPort))
                        + (scrollbarPaddingLeft + mScrollX);
                this.thumbDrawable.setBounds(thumbLeft, bottom
                        - this.thumbDrawable.getIntrinsicHeight(),
                        thumbWidth + thumbLeft, bottom);

                this.thumbDrawable.draw(canvas);
            }
        }

        public static interface OnVisibleItemListener {
            /**
             * start and last are both inclusive indexes.
             */
            public void onVisibleItem(int start, int last);
        }

        /**
         * computeVisibleItem and setSelectionItem treat every item as itemWidth wide.
         */
        private int itemWidth;
        private int itemCount;

        private int firstVisibleItem;
        private int lastVisibleItem;

        private OnVisibleItemListener itemStateListener;

        /**
         * get first visible item index
         * 
         * @return
         */
        public int getFirstVisibleItem() {
            return this.firstVisibleItem;
        }

        /**
         * get last visible item index
         * 
         * @return
         */
        public int getLastVisibleItem() {
            return this.lastVisibleItem;
        }

        /**
         * initialize item width and item count
         * 
         * @param itemWidth
         * @param itemCount
         */
        public void initializeItem(int itemWidth, int itemCount) {
            // Takes effect on the next scroll or selection; the visible range is not recomputed
            // here.
            this.itemWidth = itemWidth;
            this.itemCount = itemCount;
        }

        /**
         * compute visible(onscreen) item range
         * 
         * @param left
         *            horizontal position that's current off screen bounds
         */
        public void computeVisibleItem(int left) {
            // left is a scroll x; subtracting listMain's left turns it into an offset from where
            // the list begins, which matters once the list is centered. E.g. itemWidth 100, offset
            // 250 and inner width 400 give first 2 and last (250 + 400) / 100 + 1 = 7, cut to
            // itemCount - 1, so 4 for five items.
            if (isItemListType()) {
                int off = left;
                if (off < 0) {
                    off = 0;
                } else {
                    off -= this.listMain.getLeft();
                }

                this.firstVisibleItem = off / this.itemWidth;
                this.lastVisibleItem = (off + (getWidth() - getPaddingLeft() - getPaddingRight()))
                        / this.itemWidth + 1;

                if (this.firstVisibleItem < 0) {
                    this.firstVisibleItem = 0;
                }
                // With itemCount 0 this leaves lastVisibleItem at -1.
                if (this.lastVisibleItem >= this.itemCount) {
                    this.lastVisibleItem = this.itemCount - 1;
                }

                if (this.itemStateListener != null) {
                    this.itemStateListener.onVisibleItem(this.firstVisibleItem,
                            this.lastVisibleItem);
                }
            }
        }

        /**
         * auto scroll to new selection item
         * 
         * @param selection
         *            target item index
         */
        public void setSelectionItem(final int selection) {
            // Stored first so a deferred call from onLayout uses this index.
            this.selectedItem = selection;

            int width = getWidth();
            // Width 0 means no layout yet; onLayout retries once it has one.
            if (width == 0) {
                this.needsInitialSelection = true;
                return;
            }

            width -= getPaddingLeft() + getPaddingRight();

            // compute painful % completion "centering"
            final int maxScrollWidth = Math.max(0, this.listMain.getWidth()
                    - width);
            final int newPos = this.listMain.getPaddingLeft()
                    + (this.itemWidth * selection);
            // Scroll that centers the item, e.g. inner width 400, itemWidth 100, no list padding,
            // selection 5: newPos 500 gives 500 - 150 = 350, below a maximum of 600 for a
            // 1000-pixel list.
            final int scrollMinPos = Math.max(0, newPos
                    - ((width - this.itemWidth) / 2));
            final int newScrollPos = Math.min(maxScrollWidth, scrollMinPos);

            final int oldScrollPos = this.getScrollX();
            // Scrolls only when the item starts more than one item width left of the current
            // scroll or beyond its right edge; otherwise the scroll stays and only the visible
            // range is refreshed. After setScrollX the scroll change reaches onScrollChanged,
            // which recomputes the range.
            if (oldScrollPos != newScrollPos
                    && ((oldScrollPos - this.itemWidth > newPos) || (newPos > oldScrollPos
                            + width))) {
                setScrollX(newScrollPos);
                return;
            } else {
                computeVisibleItem(oldScrollPos);
            }
        }

        /**
         * get selected item index
         * 
         * @return
         */
        public int getSelectedItem() {
            return this.selectedItem;
        }

        /**
         * flag for align(gravity) center, if true, when the content fits
         * into the viewport, gravity to align horizontal center
         * 
         * @param flag
         */
        public void setCenterViewPort(boolean flag) {
            // requestLayout makes onLayout decide the gravity again with the new flag.
            this.centerViewPort = flag;

            requestLayout();
        }
    }

}
