/*
 * Lets the user pick a grid size with two pagers, a horizontal one for one dimension and a
 * vertical one for the other, while a GridPreview draws a matching grid of sample icons. setValue
 * copies a GridValue in and calls setupPickers, which attaches adapters over the min..max ranges,
 * listeners and the start pages. Each page selection then writes the chosen number back into the
 * shared value and resizes the preview. When flipped is set and the device is in landscape, the
 * two pagers swap which of x and y they edit. The pickers are found in onFinishInflate, so
 * setValue must come after inflation, and the value survives recreation through a Bundle.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysanix.launcher.widget.VerticalViewPager;
import com.cysanix.launcher.widget.ViewPager;

import java.util.ArrayList;

public class GridPicker extends RelativeLayout {

    /**
     * Shared result: x and y are the chosen counts, and the min/max fields bound each pager; the
     * listeners overwrite x or y in place.
     */
    protected GridValue value = new GridValue();
    /**
     * When true and the device is landscape, the x pager edits y and the y pager edits x, and
     * getXY swaps its output order. It is not saved with the instance state.
     */
    private boolean flipped = false;

    protected ViewPager xPicker;
    protected VerticalViewPager yPicker;
    private GridPreview preview;
    private FrameLayout previewFrame;

    /**
     * Images are chosen by page position, so an adapter range must hold at most eight entries.
     */
    private int[] cellDrawables = {R.drawable.cell_division_03, R.drawable.cell_division_04, R.drawable.cell_division_05,
                                   R.drawable.cell_division_06, R.drawable.cell_division_07, R.drawable.cell_division_08,
                                   R.drawable.cell_division_09, R.drawable.cell_division_10};

    /**
     * Supplies one ImageView page per number from start to end inclusive, e.g. start 3 and end 6
     * give four pages.
     */
    private class GridAdapter extends PagerAdapter {
        private boolean vertical;
        private int start;
        private int end;
        private LayoutInflater inflater;

        public GridAdapter(Context context, int start, int end, boolean vertical) {
            inflater = LayoutInflater.from(context);
            this.start = start;
            this.end = end;
            this.vertical = vertical;

        }

        @Override
        public int getCount() {
            return end - start + 1;
        }

        public int getStart() {
            return start;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = (ImageView)inflater.inflate(vertical ? R.layout.gridpicker_item_y : R.layout.gridpicker_item_x, container, false);
            container.addView(view);
            view.setImageResource(cellDrawables[position]);

            // Marks the page selected when it is its pager's current page, so pages created later
            // while scrolling show the right state; the tag keeps the position for the listeners'
            // selection loop.
            int current = vertical ? yPicker.getCurrentItem() : xPicker.getCurrentItem();
            view.setTag(position);
            view.setSelected(position == current);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Grid size and its allowed ranges, parcelled as six ints in a fixed order that the Parcel
     * constructor reads back the same way.
     */
    public static class GridValue implements Parcelable {
        public int x, y;
        public int xMin, xMax;
        public int yMin, yMax;

        public GridValue() {
        }

        public GridValue(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            xMin = in.readInt();
            xMax = in.readInt();
            yMin = in.readInt();
            yMax = in.readInt();
        }

        public void copy(GridValue value) {
            x = value.x;
            y = value.y;
            xMin = value.xMin;
            xMax = value.xMax;
            yMin = value.yMin;
            yMax = value.yMax;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof GridValue) {
                GridValue t = (GridValue)o;
                return (x == t.x) && (y == t.y) && (xMin == t.xMin) && (xMax == t.xMax) && (yMin == t.yMin) && (yMax == t.yMax);
            }
            return false;
        }

        /**
         * A constant hash keeps equal values with equal hashes whatever the fields hold.
         */
        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return super.toString() + " x=" + x + " y=" + y + " xMin=" + xMin + " xMax=" + xMax + " yMin=" + yMin + " yMax=" + yMax;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(xMin);
            dest.writeInt(xMax);
            dest.writeInt(yMin);
            dest.writeInt(yMax);
        }

        public static final Parcelable.Creator<GridValue> CREATOR = new Parcelable.Creator<GridValue>() {
            public GridValue createFromParcel(Parcel in) {
                return new GridValue(in);
            }

            public GridValue[] newArray(int size) {
                return new GridValue[size];
            }
        };
    }

    public GridPicker(Context context) {
        this(context, null);
    }

    public GridPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts expect the layout to supply these ids with these view types; setupPickers uses
        // all three.
        xPicker = (ViewPager)findViewById(R.id.x_picker);
        yPicker = (VerticalViewPager)findViewById(R.id.y_picker);
        previewFrame = (FrameLayout)findViewById(R.id.preview_frame);
    }

    /**
     * Creates the preview once, then rebuilds adapters and listeners from value on every call, so
     * it may run again after setValue or a restore.
     */
    private void setupPickers() {
        if (preview == null) {
            preview = new GridPreview(getContext());
            previewFrame.addView(preview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        xPicker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the page back to a grid number, e.g. start 3 and page 2 give 5.
                int index = ((GridAdapter)xPicker.getAdapter()).getStart() + position;
                if (preview != null) {
                    preview.setColumn(index);
                    preview.invalidate();
                }
                if (flipped && LauncherApplication.isLandscape(getContext()))
                    value.y = index;
                else
                    value.x = index;

                // Only the pages currently attached are child views; each is selected when its tag
                // matches the new page.
                int count = xPicker.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = xPicker.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        child.setSelected(((Integer)tag) == position);
                    }
                }
            }
        });

        yPicker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Same as the x listener, but drives the preview's row count.
                int index = ((GridAdapter)yPicker.getAdapter()).getStart() + position;
                if (preview != null) {
                    preview.setRow(index);
                    preview.invalidate();
                }
                if (flipped && LauncherApplication.isLandscape(getContext()))
                    value.x = index;
                else
                    value.y = index;

                int count = yPicker.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = yPicker.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        child.setSelected(((Integer)tag) == position);
                    }
                }
            }
        });

        // Page positions come back from value through setupPickers, so the pagers keep no saved
        // state of their own that could compete with it.
        xPicker.setSaveEnabled(false);
        yPicker.setSaveEnabled(false);
        xPicker.setSaveFromParentEnabled(false);
        yPicker.setSaveFromParentEnabled(false);

        int x, y;
        // In flipped landscape the vertical pager ranges over x and the horizontal one over y, and
        // the start numbers are swapped to match.
        if (flipped && LauncherApplication.isLandscape(getContext())) {
            yPicker.setAdapter(new GridAdapter(getContext(), value.xMin, value.xMax, true));
            xPicker.setAdapter(new GridAdapter(getContext(), value.yMin, value.yMax, false));
            x = value.y;
            y = value.x;
        }
        else {
            xPicker.setAdapter(new GridAdapter(getContext(), value.xMin, value.xMax, false));
            yPicker.setAdapter(new GridAdapter(getContext(), value.yMin, value.yMax, true));
            x = value.x;
            y = value.y;
        }
        // Negative page margins make neighbouring pages overlap, so several numbers show at once;
        // five offscreen pages per side stay attached.
        xPicker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h));
        xPicker.setOffscreenPageLimit(5);
        yPicker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_v));
        yPicker.setOffscreenPageLimit(5);

        // Turns the stored number into a page index, e.g. x 5 with start 3 selects page 2.
        xPicker.setCurrentItem(x - ((GridAdapter)xPicker.getAdapter()).getStart());
        yPicker.setCurrentItem(y - ((GridAdapter)yPicker.getAdapter()).getStart());

        preview.setColumn(x);
        preview.setRow(y);
        preview.invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle bundle = new Bundle();
        // The parent state and the value go into one Bundle under fixed keys;
        // onRestoreInstanceState expects exactly this Bundle.
        bundle.putParcelable("GridPicker.KeySuper", superState);
        bundle.putParcelable("GridPicker.KeyGridValue", value);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("GridPicker.KeySuper"));
        // The restored value replaces the field object, and setupPickers rebuilds the pagers from
        // it using the current flipped flag.
        value = (GridValue)bundle.getParcelable("GridPicker.KeyGridValue");

        setupPickers();
    }

    public GridValue getValue() {
        return value;
    }

    /**
     * Returns the value as {x, y} normally and as {y, x} in flipped landscape, e.g. x 4 and y 5
     * give {4, 5} or {5, 4}.
     */
    public int[] getXY() {
        int cols = value.x, rows = value.y;
        if (!flipped || !LauncherApplication.isLandscape(getContext())) {
            int tmp = cols;
            cols = rows;
            rows = tmp;
        }
        return new int[] {rows, cols};
    }

    /**
     * Copies the fields into the existing value object rather than keeping the caller's, so later
     * picker changes don't write into the argument.
     */
    public void setValue(GridValue value, boolean flipped) {
        this.value.copy(value);
        this.flipped = flipped;
        setupPickers();
    }

    /**
     * Draws rows times columns sample icons in a padded grid; the counts come from the picker
     * listeners and setupPickers, which invalidate it after each change.
     */
    public static class GridPreview extends View {

        private int columns, rows;
        private ArrayList<Drawable> cells = new ArrayList<Drawable>();
        private Rect cellBounds = new Rect();

        public GridPreview(Context context) {
            super(context);

            setBackgroundColor(0xfff1f1f1);
            Resources resources = getResources();
            int hPadding = resources.getDimensionPixelSize(R.dimen.gridpreview_paddingLeft);
            int vPadding = resources.getDimensionPixelSize(R.dimen.gridpreview_paddingTop);
            setPadding(hPadding, vPadding, hPadding, vPadding);

            // Loads each drawable named cell_icon01 to cell_icon49 that exists; getIdentifier
            // returns 0 for missing names, so gaps are skipped.
            for (int i = 1; i < 50; i++) {
                int id = resources.getIdentifier(String.format("cell_icon%02d", i), "drawable", context.getPackageName());
                if (id > 0)
                    cells.add(resources.getDrawable(id));
            }
            // Falls back to the first icon so onDraw has at least one drawable to cycle through.
            if (cells.size() <= 0)
                cells.add(resources.getDrawable(R.drawable.cell_icon01));

        }

        @Override
        public void onDraw(Canvas canvas) {
            final int N = cells.size();
            if (rows > 0 && columns > 0 && N > 0) {
                final int rows = this.rows;
                final int cols = this.columns;
                final int drawW = getWidth() - getPaddingLeft() - getPaddingRight();
                final int drawH = getHeight() - getPaddingTop() - getPaddingBottom();
                // Cell size is the inner area divided evenly and rounded, e.g. 301 px over 4
                // columns gives 75 px.
                final int cellW = (int)((float)drawW / cols + 0.5f), cellH = (int)((float)drawH / rows + 0.5f);

                final Rect bounds = cellBounds;
                int x = getPaddingLeft(), y = getPaddingTop();
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        bounds.set(x, y, x + cellW, y + cellH);
                        // Cycles through the icons, e.g. cols 4, N 10, i 1, j 2 give index 6.
                        final Drawable d = cells.get(((cols * i + j) % N));
                        final int intrinsicW = d.getIntrinsicWidth();
                        final int intrinsicH = d.getIntrinsicHeight();
                        // Icons without an intrinsic size are skipped, but their cell still
                        // advances x.
                        if (intrinsicW > 0 && intrinsicH > 0) {
                            float sx = (float)cellW / intrinsicW;
                            float sy = (float)cellH / intrinsicH;
                            // Shrinks to fit the cell but never enlarges, e.g. a 96 px icon in a
                            // 75x80 cell gets scale 0.78 and draws about 75x75, centred.
                            float scale = Math.min(1.f, Math.min(sx, sy));
                            int w = (int)(intrinsicW * scale);
                            int h = (int)(intrinsicH * scale);

                            int l = bounds.centerX() - w / 2, t = bounds.centerY() - h / 2;
                            d.setBounds(l, t, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
                            d.draw(canvas);
                        }
                        x += cellW;
                    }
                    x = getPaddingLeft();
                    y += cellH;
                }
            }
        }

        /**
         * Only stores the count; callers must invalidate to redraw.
         */
        public void setRow(int row) {
            rows = row;
        }

        public void setColumn(int column) {
            columns = column;
        }
    }
}
