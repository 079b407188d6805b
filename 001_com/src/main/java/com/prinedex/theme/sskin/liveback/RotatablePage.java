/*
 * Crops the page drawable to the screen's aspect ratio, centres the crop, and sets the scale
 * factors from that crop to the screen. It then lets the base class finish adjusting.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Rect;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

public class RotatablePage extends Page {

	public RotatablePage(Context context, PageDrawer drawer) {
		super(context, drawer);
	}

	@Override
	public boolean adjustToScreen() {
		boolean ret = false;
		if (mPageDrawable != null) {
			final int swidth = mDrawer.getScreenWidth();
			final int sheight = mDrawer.getScreenHeight();
			final int dwidth = mPageDrawable.getIntrinsicWidth();
			final int dheight = mPageDrawable.getIntrinsicHeight();
			int gap = 0;
			final float sratio = (float)swidth/sheight;
			
			final Rect drawRect = new Rect(0, 0, dwidth, dheight);

			mDrawSrcRect.left = 0;
			mDrawSrcRect.top = 0;
			mDrawSrcRect.right = dwidth;
			// The first try spans the drawable's full width. For example, a 1080x1920 screen
			// (ratio 0.5625) and a 2000x2000 drawable give a 2000x3555 source, which is taller
			// than the drawable.
			mDrawSrcRect.bottom = (int) (dwidth / sratio);

			mFitRatioWidth = (float) swidth / dwidth;
			mFitRatioHeight = (float) sheight / mDrawSrcRect.height();
			
			// If the full-width crop overflows, the crop uses the full height instead. The example
			// becomes 1125x2000, and both fit ratios are 0.96.
			if (!drawRect.contains(mDrawSrcRect)) {
				mDrawSrcRect.bottom = dheight;
				mDrawSrcRect.right = (int) (sratio * dheight);
				mFitRatioWidth = (float) swidth / mDrawSrcRect.width();
				mFitRatioHeight = (float) sheight / dheight;
			}
			
			gap = dwidth/2;
			int x = gap - mDrawSrcRect.width()/2;
			gap = dheight/2;
			int y = gap - mDrawSrcRect.height()/2;
			// Shifts the crop so it sits in the middle of the drawable. In the example x = 1000 -
			// 562 = 438 and y = 1000 - 1000 = 0.
			mDrawSrcRect.offset(x, y);
			DebugInfo.log("[RotatablePage]draw src rect="+mDrawSrcRect);
			ret = super.adjustToScreen();
		}
		
		return ret;
	}
}
