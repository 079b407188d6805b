/*
 * Frame layout that shrinks oversized children to fit its padded content area while keeping each
 * child's aspect ratio; its own measured size comes from the normal FrameLayout pass and is not
 * changed.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SpaceFrameLayout extends FrameLayout {
    
    public SpaceFrameLayout(Context context) {
        this(context, null);
    }

    public SpaceFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        
        int actualWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        int actualHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
        
        int childCount = getChildCount();
        
        for(int j = 0 ; j < childCount ; j++) {
            View view = getChildAt(j);
            int viewMeasuredWidth = view.getMeasuredWidth();
            int viewMeasuredHeight = view.getMeasuredHeight();
            
            // A child is re-measured only when its width or height exceeds the content area, which
            // makes the smaller ratio below 1, so children are only shrunk. For example, a 100x50
            // area and a 200x40 child give ratios 0.5 and 1.25, so the child is re-measured to
            // exactly 100x20.
            if(viewMeasuredWidth > actualWidth || viewMeasuredHeight > actualHeight) {
                float factor1 = (float)actualWidth / viewMeasuredWidth;
                float factor2 = (float)actualHeight / viewMeasuredHeight;
                float finalFactor = Math.min(factor1, factor2);
                
                int measuredWidthSpec = MeasureSpec.makeMeasureSpec((int)(viewMeasuredWidth * finalFactor), MeasureSpec.EXACTLY);
                int measuredHeightSpec = MeasureSpec.makeMeasureSpec((int)(viewMeasuredHeight * finalFactor), MeasureSpec.EXACTLY);
                
                view.measure(measuredWidthSpec, measuredHeightSpec);
            }
            
        }
    }
}
