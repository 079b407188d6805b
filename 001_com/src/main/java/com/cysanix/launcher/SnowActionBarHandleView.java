/*
 * An ImageView subclass whose three constructors all run init, which has an empty body, so the
 * view behaves as a plain ImageView.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SnowActionBarHandleView extends ImageView {

    public SnowActionBarHandleView(Context context) {
        super(context);
        init(context);
    }

    public SnowActionBarHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnowActionBarHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

}
