/*
 * A grid-size picker with two pagers: a horizontal one for columns and a vertical one for rows.
 * Each page is one candidate count shown as an icon, and a preview draws sample icons in the
 * chosen grid. initialize copies in a GridValue and calls setupPickers. setupPickers builds both
 * adapters from the value's min and max, moves each pager to the current value, and wires page
 * selection to update the preview, the GridValue and the highlighted icon. In landscape mode on a
 * landscape screen, the two pagers swap axes. The GridValue is saved with the view state, and
 * restoring it rebuilds the pickers.
 */
package com.cysanix.launcher.usersettings;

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

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ScreenUtils;
import com.cysanix.launcher.widget.VerticalViewPager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class GridPicker extends RelativeLayout {

    public static final float PICKER_TEXT_SIZE_SELECTED_DP = 21f;
    public static final float PICKER_TEXT_SIZE_NORMAL_DP = 15f;

    protected GridValue gridValue = new GridValue();

    protected ViewPager xPicker;
    protected VerticalViewPager yPicker;
    private FrameLayout previewFrame;
    private GridPreview gridPreview;

    private boolean landscapeMode = false;

    /**
     * Both icon arrays are indexed by page position and hold eight entries each. So an axis can
     * offer at most eight values (max - min + 1 <= 8); any extra page would index past the end.
     */
    private int[] normalIcons = { R.drawable.sell_division_03_n, R.drawable.sell_division_04_n,
            R.drawable.sell_division_05_n, R.drawable.sell_division_06_n,
            R.drawable.sell_division_07_n, R.drawable.sell_division_08_n,
            R.drawable.sell_division_09_n, R.drawable.sell_division_10_n, };

    private int[] pressedIcons = { R.drawable.sell_division_03_p, R.drawable.sell_division_04_p,
            R.drawable.sell_division_05_p, R.drawable.sell_division_06_p,
            R.drawable.sell_division_07_p, R.drawable.sell_division_08_p,
            R.drawable.sell_division_09_p, R.drawable.sell_division_10_p, };

    public GridPicker(Context context) {
        this(context, null);
    }

    public GridPicker(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public GridPicker(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        xPicker = (ViewPager) findViewById(R.id.x_picker);
        yPicker = (VerticalViewPager) findViewById(R.id.y_picker);
        previewFrame = (FrameLayout) findViewById(R.id.preview_frame);
    }

    /**
     * Can run more than once. The preview is added only on the first call, while listeners and
     * adapters are replaced on every call.
     */
    private void setupPickers() {
        if (gridPreview == null) {
            gridPreview = new GridPreview(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewFrame.addView(gridPreview, lp);
        }

        xPicker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                GridPagerAdapter adapter = (GridPagerAdapter) xPicker.getAdapter();
                // The value is the page position plus the adapter's min. For example, with min 3,
                // page 2 selects 5.
                int newValue = adapter.getMin() + position;
                if (gridPreview != null) {
                    gridPreview.setColumn(newValue);
                    gridPreview.invalidate();
                }

                // When the axes are swapped, the horizontal pager edits y instead of x.
                if (landscapeMode && ScreenUtils.isScreenLandscape(getContext())) {
                    gridValue.y = newValue;
                } else {
                    gridValue.x = newValue;
                }

                // Only pages currently attached to the pager get new icons here. Pages created
                // later pick their icon in instantiateItem.
                int childCount = xPicker.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView child = (ImageView) xPicker.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        int itemPos = (Integer) tag;
                        if (itemPos == position) {
                            child.setImageResource(pressedIcons[itemPos]);
                        } else {
                            child.setImageResource(normalIcons[itemPos]);
                        }
                    }
                }
            }

        });

        yPicker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                GridPagerAdapter adapter = (GridPagerAdapter) yPicker.getAdapter();
                // Same mapping as the horizontal pager: for example, min 4 and page 1 give 5. When
                // the axes are swapped, this pager edits x.
                int newValue = adapter.getMin() + position;

                if (gridPreview != null) {
                    gridPreview.setRow(newValue);
                    gridPreview.invalidate();
                }

                if (landscapeMode && ScreenUtils.isScreenLandscape(getContext())) {
                    gridValue.x = newValue;
                } else {
                    gridValue.y = newValue;
                }

                int childCount = yPicker.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView child = (ImageView) yPicker.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        int itemPos = (Integer) tag;
                        if (itemPos == position) {
                            child.setImageResource(pressedIcons[itemPos]);
                        } else {
                            child.setImageResource(normalIcons[itemPos]);
                        }
                    }
                }
            }
        });

        // The pagers do not save their own state. GridPicker saves gridValue instead and runs
        // setupPickers again on restore.
        xPicker.setSaveEnabled(false);
        yPicker.setSaveEnabled(false);
        xPicker.setSaveFromParentEnabled(false);
        yPicker.setSaveFromParentEnabled(false);

        int uX;
        int uY;

        if (landscapeMode && ScreenUtils.isScreenLandscape(getContext())) {
            // in landscape the axes are swapped between the pickers
            yPicker.setAdapter(new GridPagerAdapter(getContext(), gridValue.xMin, gridValue.xMax,
                    true));
            xPicker.setAdapter(new GridPagerAdapter(getContext(), gridValue.yMin, gridValue.yMax,
                    false));

            uY = gridValue.x;
            uX = gridValue.y;
        } else {
            xPicker.setAdapter(new GridPagerAdapter(getContext(), gridValue.xMin, gridValue.xMax,
                    false));
            yPicker.setAdapter(new GridPagerAdapter(getContext(), gridValue.yMin, gridValue.yMax,
                    true));

            uX = gridValue.x;
            uY = gridValue.y;
        }

        // Negative page margins make neighboring pages overlap by the item margin, so several
        // values show at once. Up to five pages on each side stay attached.
        int dX = -getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h);
        int dY = -getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_v);
        xPicker.setPageMargin(dX);
        xPicker.setOffscreenPageLimit(5);
        yPicker.setPageMargin(dY);
        yPicker.setOffscreenPageLimit(5);

        GridPagerAdapter xAdapter = (GridPagerAdapter) xPicker.getAdapter();
        // Turns the stored value back into a page index, so the value must lie between min and
        // max. For example, x = 5 with min 3 gives page 2.
        xPicker.setCurrentItem(uX - xAdapter.getMin());

        GridPagerAdapter yAdapter = (GridPagerAdapter) yPicker.getAdapter();
        yPicker.setCurrentItem(uY - yAdapter.getMin());

        // The preview gets the values in picker order, so in swapped mode its column shows y and
        // its row shows x.
        gridPreview.setColumn(uX);
        gridPreview.setRow(uY);
        gridPreview.invalidate();
    }

    /**
     * Provides one page per integer from min to max inclusive. The vertical flag picks the
     * row-item layout instead of the column-item layout.
     */
    private class GridPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private boolean vertical;
        private int min;
        private int max;

        public GridPagerAdapter(Context c, int mi, int ma, boolean v) {
            inflater = LayoutInflater.from(c);
            this.min = mi;
            this.max = ma;
            this.vertical = v;
        }

        @Override
        public int getCount() {
            return (max - min + 1);
        }

        public int getMin() {
            return min;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item;
            item = (ImageView) inflater.inflate(
                    vertical ? R.layout.gridpicker_item_y : R.layout.gridpicker_item_x, container,
                    false);
            container.addView(item);

            // The highlight is decided against the pager's current item at the moment the page is
            // created. Later changes are applied by the page-change listeners.
            int currentItem = vertical ? yPicker.getCurrentItem() : xPicker.getCurrentItem();
            // The tag stores the position, which the listeners use to choose the pressed or normal
            // icon.
            item.setTag(position);

            if (position == currentItem) {
                item.setImageResource(pressedIcons[position]);
            } else {
                item.setImageResource(normalIcons[position]);
            }

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Draws row × column sample icons, each shrunk to fit its cell and centered in it. Nothing is
     * drawn until both counts are positive.
     */
    public static class GridPreview extends View {
        private ArrayList<Drawable> cellIcons = new ArrayList<Drawable>();
        private Rect cellBounds = new Rect();

        private int column;
        private int row;

        public GridPreview(Context context) {
            super(context);
            setBackgroundColor(0xfff1f1f1);

            Resources res = getResources();
            int pw = res.getDimensionPixelSize(R.dimen.gridpreview_paddingLeft);
            int ph = res.getDimensionPixelSize(R.dimen.gridpreview_paddingTop);
            setPadding(pw, ph, pw, ph);

            // Collects, in order, the drawables named cell_icon01 through cell_icon49 that exist.
            // If none resolve, cell_icon01 is added directly, so the list holds at least one icon.
            for (int i = 1; i < 50; i++) {
                int resId = res.getIdentifier(String.format("cell_icon%02d", i), "drawable",
                        context.getPackageName());
                if (resId > 0) {
                    cellIcons.add(res.getDrawable(resId));
                }
            }

            if (cellIcons.size() <= 0) {
                cellIcons.add(res.getDrawable(R.drawable.cell_icon01));
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            int size = cellIcons.size();
            if (row <= 0 || column <= 0 || size <= 0) {
                return;
            }
            int column = this.column;
            int row = this.row;

            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            // Cell sizes are rounded to the nearest pixel. For example, 300 px over 4 columns
            // gives 75 px. Over 7 columns it gives 42.86, rounded to 43, so the last cell ends 1
            // px past the content area.
            int cellWidth = (int) ((float) contentWidth / (float) column + 0.5f);
            int cellHeight = (int) ((float) contentHeight / (float) row + 0.5f);

            int top = getPaddingTop();
            int left = getPaddingLeft();

            Rect r = cellBounds;

            for (int y = 0; y < row; y++) {
                for (int x = 0; x < column; x++) {
                    r.set(left, top, left + cellWidth, top + cellHeight);

                    // Cycles through the icon list. For example, with x = 1, y = 2, row = 4 and 10
                    // icons, the index is (1 + 8) % 10 = 9.
                    int iconIdx = (x + y * row) % size;
                    Drawable icon = cellIcons.get(iconIdx);
                    int iconWidth = icon.getIntrinsicWidth();
                    int iconHeight = icon.getIntrinsicHeight();

                    // Icons with no intrinsic size are skipped. left still advances, so the
                    // following cells stay aligned.
                    if (iconWidth <= 0 || iconHeight <= 0) {
                        left += cellWidth;
                        continue;
                    }

                    // The scale can only shrink an icon. For example, a 96 px icon in a 48 × 60
                    // cell gets min(1, 0.5, 0.625) = 0.5 and is drawn 48 px wide.
                    float scale = Math.min(1f,
                            Math.min((float) cellWidth / (float) iconWidth, (float) cellHeight
                                    / (float) iconHeight));
                    // Multiplying an int by a float with *= truncates the result to a whole pixel.
                    iconWidth *= scale;
                    iconHeight *= scale;

                    int il = r.centerX() - iconWidth / 2;
                    int it = r.centerY() - iconHeight / 2;
                    int ir = r.centerX() + iconWidth / 2;
                    int ib = r.centerY() + iconHeight / 2;

                    icon.setBounds(il, it, ir, ib);
                    icon.draw(canvas);

                    left += cellWidth;
                }
                top += cellHeight;
                left = getPaddingLeft();
            }
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle outState = new Bundle();
        outState.putParcelable("GridPicker.KeySuper", superState);
        outState.putParcelable("GridPicker.KeyGridValue", gridValue);

        return outState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        Bundle inState = (Bundle) savedState;
        super.onRestoreInstanceState(inState.getParcelable("GridPicker.KeySuper"));
        // Replaces gridValue with the restored object; setupPickers then rebuilds the adapters and
        // positions from it. landscapeMode is not saved, so it keeps its current field value.
        gridValue = inState.getParcelable("GridPicker.KeyGridValue");

        setupPickers();
    }

    public GridValue getValue() {
        return gridValue;
    }

    /**
     * Returns the values in picker order, horizontal first: {x, y} normally, and {y, x} in
     * landscape mode on a landscape screen.
     */
    public int[] getXY(){
        int column = gridValue.y;
        int row = gridValue.x;

        if (!(landscapeMode && ScreenUtils.isScreenLandscape(getContext()))){
            int temp = column;
            column = row;
            row = temp;
        }

        return new int[]{column, row};
    }

    /**
     * Copies the fields of val instead of keeping the reference, so later picks change only this
     * view's own GridValue. Read the results through getValue.
     */
    public void initialize(GridValue val, boolean landscape) {
        gridValue.setValue(val);

        landscapeMode = landscape;

        setupPickers();
    }

    /**
     * Holds the current x and y and the allowed range for each. It is parceled as six ints in
     * field order, and the Parcel constructor reads them back in that same order.
     */
    public static class GridValue implements Parcelable {
        public int x;
        public int y;
        public int xMin;
        public int xMax;
        public int yMin;
        public int yMax;

        public GridValue() {
        }

        public GridValue(GridValue source) {
            setValue(source);
        }

        public void setValue(GridValue source) {
            x = source.x;
            y = source.y;
            xMin = source.xMin;
            xMax = source.xMax;
            yMin = source.yMin;
            yMax = source.yMax;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof GridValue) {
                GridValue val = (GridValue) o;
                return x == val.x && y == val.y && xMin == val.xMin && xMax == val.xMax
                        && yMin == val.yMin && yMax == val.yMax;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A constant hash stays consistent with equals for any field values.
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

        public static final Creator<GridValue> CREATOR = new Creator<GridValue>() {
            @Override
            public GridValue createFromParcel(Parcel source) {
                return new GridValue(source);
            }

            @Override
            public GridValue[] newArray(int size) {
                return new GridValue[size];
            }
        };

        public GridValue(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            xMin = in.readInt();
            xMax = in.readInt();
            yMin = in.readInt();
            yMax = in.readInt();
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
    }

}
