/*
 * A LinearLayout that, while the fixed handle is visible, clips the action bar child so it never
 * paints over the handle. In landscape the handle's height is cut from the top; in portrait its
 * width is cut from the right. Other children draw normally.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SnowActionBarParentView extends LinearLayout {

    private SnowActionBarView actionBarView;
    private View fixedHandle;
    private boolean landscape;

    public SnowActionBarParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource id 0 clears any background set from the layout.
        setBackgroundResource(0);
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The same test guards both save and restore, so each save within a draw pass is matched.
        if(child == actionBarView && fixedHandle != null && fixedHandle.getVisibility()==View.VISIBLE) {
            canvas.save();
            if (landscape) {
                canvas.clipRect(0, fixedHandle.getHeight(), getWidth(), getHeight(), Region.Op.INTERSECT);
            } else {
                canvas.clipRect(0, 0, getWidth() - fixedHandle.getWidth(), getHeight(), Region.Op.INTERSECT);
            }
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        if(child == actionBarView && fixedHandle != null && fixedHandle.getVisibility()==View.VISIBLE) {
            canvas.restore();
        }
        return result;
    }

    public void setSnowActionBarView(SnowActionBarView actionBarView) {
        this.actionBarView = actionBarView;
    }

    public void setSnowActionBarFixedHandle(View fixedHandle) {
        this.fixedHandle= fixedHandle;
    }

}
