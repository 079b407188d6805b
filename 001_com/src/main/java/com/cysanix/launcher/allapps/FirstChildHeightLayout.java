/*
 * A FrameLayout that takes its size from its first child. It measures that child with the parent's
 * specs. Its width is the child's width plus the child's side margins and this layout's side
 * padding. Every child is then measured again with exactly that height. It needs at least one
 * child, whose layout params are margin params.
 */
package com.cysanix.launcher.allapps;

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
        // The first child's height decides the height of this layout and of every child
        View mainView = getChildAt(0);
        measureChildWithMargins(mainView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int paddingTop = mainView.getMeasuredHeight();

        MarginLayoutParams lp = (MarginLayoutParams) mainView.getLayoutParams();
        int width = resolveSizeAndState(mainView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 0);
        // Top and bottom padding are not added. The parent spec can still cap or override this
        // height.
        int height = resolveSizeAndState(paddingTop, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // For example, if the first child measures 200 tall, every child, including the first,
            // is remeasured with an EXACTLY spec of 200.
            int measureSpec = MeasureSpec.makeMeasureSpec(paddingTop, MeasureSpec.EXACTLY);
            measureChildWithMargins(v, widthMeasureSpec, 0, measureSpec, 0);
        }
    }
}
