/*
 * Base class for action bar containers that store views by an int type through the abstract getter
 * and setter. Subclasses lay out their children with its helpers. The two measure helpers measure
 * one child against the space left and return what remains, so successive calls can share out a
 * dimension. The four layout helpers place a measured child centred across one axis, starting from
 * an edge coordinate, and return the extent used along the other axis so the caller can move its
 * edge on. contentHeight and contentWidth are only stored here.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class SnowAbsActionBarView extends ViewGroup {

    int contentHeight;
    int contentWidth;

    public SnowAbsActionBarView(Context context) {
        super(context);
    }

    public SnowAbsActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowAbsActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setSnowActionBarView(int type, View view);

    public abstract View getSnowActionBarView(int type);


    /**
     * @return height in pixels left over after measuring the view
     */
    protected int measureAndSubtractHeight(View view, int pxAvailable,
            int widthSpec, int padding) {
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(pxAvailable, MeasureSpec.AT_MOST));
        return Math.max(0, pxAvailable - view.getMeasuredHeight() - padding);
    }

    /**
     * @return width in pixels left over after measuring the view
     */
    protected int measureAndSubtractWidth(View view, int pxAvailable,
            int heightSpec, int padding) {
        view.measure(MeasureSpec.makeMeasureSpec(pxAvailable, MeasureSpec.AT_MOST), heightSpec);
        return Math.max(0, pxAvailable - view.getMeasuredWidth() - padding);
    }

    /**
     * The top edge goes at endBottom and the child grows downward; it is centred horizontally in
     * screenWidth from the x origin startTop. Example: startTop 0, screenWidth 1080 and width 200
     * give x = 440.
     */
    protected int layoutCenteredDown(View view, int startTop, int endBottom,
            int screenWidth) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        final int x = startTop + (screenWidth - width) / 2;
        view.layout(x, endBottom, x + width, endBottom + height);
        return height;
    }

    /**
     * Same centring as layoutCenteredDown, but the bottom edge sits at endBottom and the child
     * grows upward.
     */
    protected int layoutCenteredUp(View view, int startTop, int endBottom,
            int screenWidth) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        final int x = startTop + (screenWidth - width) / 2;
        view.layout(x, endBottom - height, x + width, endBottom);
        return height;
    }

    /**
     * The left edge sits at startRight and the child extends right, centred vertically in
     * screenHeight from startTop; the width is returned.
     */
    protected int layoutVerticallyCenteredRight(View view, int startRight, int startTop, int screenHeight) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        final int y = startTop + (screenHeight - height) / 2;
        view.layout(startRight, y, startRight + width, y + height);
        return width;
    }

    /**
     * The right edge sits at startLeft and the child extends left; the width is returned so the
     * caller can step its left edge back.
     */
    protected int layoutVerticallyCenteredLeft(View view, int startLeft, int startTop, int screenHeight) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        final int y = startTop + (screenHeight - height) / 2;
        view.layout(startLeft - width, y, startLeft, y + height);
        return width;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

}
