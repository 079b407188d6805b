/*
 * Turns any insets passed to setInsets into this frame layout's padding, so its children are laid
 * out inside that area. Construction and drawing are FrameLayout's own.
 */
package com.cysanix.launcher.cardui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cysanix.launcher.InsetsAware;

public class CardLayer extends FrameLayout implements InsetsAware
{

    /********************************************************
     * A Constructor
     ********************************************************/

    public CardLayer(Context context)
    {
        // Each shorter constructor passes null attributes or style 0 on to the three-argument one.
        this(context, null);
    }


    /********************************************************
     * A Constructor
     ********************************************************/

    public CardLayer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }


    /********************************************************
     * A Constructor
     ********************************************************/

    public CardLayer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /********************************************************
     * set insets to CardLayer
     ********************************************************/

    @Override
    public void setInsets(Rect insets) {
        // Each call overwrites all four padding sides, so padding set earlier, including from XML,
        // is lost.
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Only delegates, so drawing is the same as FrameLayout's.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }
}
