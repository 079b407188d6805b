/*
 * Sizes itself to its first child plus margins and horizontal padding, then measures every child
 * with that child's height as an exact height; it needs at least one child.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FirstChildHeightLayout extends FrameLayout {
    public FirstChildHeightLayout(Context context) {
        super(context);
    }

    public FirstChildHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstChildHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int height = child.getMeasuredHeight();

        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // Width adds the child's margins and padding, e.g. child 100, margins 8 and 8, padding 4
        // and 4 give 124; height is the child's height alone, with no padding.
        setMeasuredDimension(resolveSizeAndState(child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
        // All children take the height of the first child
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            // The first child is measured again here too, this time with an exact height.
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
        }
    }
}
