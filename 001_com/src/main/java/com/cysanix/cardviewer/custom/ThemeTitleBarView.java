/*
 * A RelativeLayout that paints its background with the home color PageController reports for the
 * hosting activity, once from each constructor and again whenever applyHomeColor is called.
 */
package com.cysanix.cardviewer.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cysanix.cardviewer.controller.PageController;

public class ThemeTitleBarView extends RelativeLayout {

	public ThemeTitleBarView(Context context) {
		super(context);
		applyHomeColor(context);
	}

	public ThemeTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyHomeColor(context);
	}

	public ThemeTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyHomeColor(context);
	}

	public void applyHomeColor(Context context) {
		try {
			// getHomeColor gives a color resource id, which is resolved here; the context must be
			// an Activity, and a missing resource leaves the background unchanged.
			int color = PageController.getInstance().getHomeColor((Activity) context);
			setBackgroundColor(context.getResources().getColor(color));
		} catch (Resources.NotFoundException e) {
			e.getMessage();
		}
	}
}
