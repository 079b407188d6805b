package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper that rolls the two "popular now" rows of the full search view.
 */
public class ViewFlipperX extends ViewFlipper {

	public ViewFlipperX(Context context) {
		super(context);
	}

	public ViewFlipperX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
