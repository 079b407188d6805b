/*
 * Lays out a fixed row of four contact slots, one inflated item each, across the page's width and
 * draws a dot image to the right of each slot. onLayout divides the width into equal columns and
 * scales every slot down uniformly so a slot plus its dot fits its column and the height. onDraw
 * then places the dots using the gap and scale that onLayout computed. Callers fill slots through
 * the item accessors and reset them with clearItem.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class ContactsPage extends LinearLayout {

    /**
     * The number of slots init inflates; onLayout and onDraw depend on there being at least one
     * child, which init guarantees.
     */
    public static final int PAGE_ITEM_COUNT = 4;

    private Drawable dotDrawable;
    private int dotPadding;
    /**
     * Free space left in a column after the slot's natural width, computed in onLayout and read in
     * onDraw.
     */
    private int gap;

    public ContactsPage(Context context) {
        this(context, null);
    }

    public ContactsPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources res = getResources();
        dotDrawable = res.getDrawable(R.drawable.contact_dot);
        dotPadding = res.getDimensionPixelSize(R.dimen.widget_contacts_dot_padding);

        for (int i = 0; i < PAGE_ITEM_COUNT; i++) {
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.contacts_widget_item, this, false);
            addView(row);
            // Every new slot starts as the "+Add" placeholder with no tag.
            clearItem(i);

        }

        // LinearLayout skips onDraw by default; without this the dots would not be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View row = getChildAt(i);
            // Each slot is measured unconstrained so it keeps its natural size; onLayout fits it
            // by scaling instead.
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Example: inner width 400 and 4 slots give avgWidth 100; itemWidth 80, a 10 px dot and 5
        // px padding give expectedItemWidth 100 and gap 20, so scale is 1 unless the height is too
        // small.
        int avgWidth = width / count;
        // All slots use the first slot's measured size.
        int itemWidth = getChildAt(0).getMeasuredWidth();
        int itemHeight = getChildAt(0).getMeasuredHeight();
        int expectedItemWidth = itemWidth + dotDrawable.getIntrinsicWidth() + dotPadding * 2;

        gap = avgWidth - itemWidth;

        float scale = Math.min(1, Math.min((float) avgWidth / (float) expectedItemWidth, (float) height / (float) itemHeight));

        for (int i = 0; i < count; i++) {
            View row = getChildAt(i);
            row.layout(x, y, x + itemWidth, y + itemHeight);

            x += avgWidth;

            // Scaling pivots on the slot's left edge and vertical middle, so a shrunk slot stays
            // at its column start.
            row.setPivotX(0);
            row.setPivotY(row.getHeight() / 2);
            row.setScaleX(scale);
            row.setScaleY(scale);
        }
    }

    public ImageView getItemImageView(int index) {
        View row = getChildAt(index);
        return (ImageView) row.findViewById(R.id.image);
    }

    public TextView getItemTextView(int index) {
        View row = getChildAt(index);
        return (TextView) row.findViewById(R.id.title);
    }

    /**
     * The listener goes to each slot rather than the page itself, so the clicked slot is the View
     * passed to it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(l);
        }
    }

    /**
     * Clearing the tag drops whatever the caller stored on that slot.
     */
    public void clearItem(int index) {
        View row = getChildAt(index);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        TextView name = (TextView) row.findViewById(R.id.title);
        image.setImageDrawable(getResources().getDrawable(R.drawable.contact_item_plus));
        name.setText("+Add");
        row.setTag(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = getChildCount();
        float scale = getChildAt(0).getScaleX();
        boolean ltr;
        int startX;

        // When the gap fits the dot plus padding on both sides, the dot is centered in the gap and
        // scaled around the slot's right edge. Otherwise it sits one padding past the edge and
        // scales with the slot around its left pivot. Example: gap 30, dot 10, padding 5 gives
        // startX 10; gap 20 is not larger than 20, so startX is 5.
        if (gap > dotDrawable.getIntrinsicWidth() + dotPadding * 2) {
            ltr = true;
            startX = (gap - dotDrawable.getIntrinsicWidth()) / 2;
        } else {
            ltr = false;
            startX = dotPadding;
        }

        for (int i = 0; i < row; i++) {
            View item = getChildAt(i);
            View image = item.findViewById(R.id.image);
            canvas.save();

            canvas.scale(scale, scale, ltr ? item.getRight() : item.getLeft(), getHeight() / 2);

            int left = item.getRight() + startX;
            // Vertically centers the dot on the slot's image.
            int top = image.getTop() + (image.getHeight() - dotDrawable.getIntrinsicHeight()) / 2;

            dotDrawable.setBounds(left, top, left + dotDrawable.getIntrinsicWidth(), top + dotDrawable.getIntrinsicHeight());
            dotDrawable.draw(canvas);

            canvas.restore();
        }
    }
}
