/*
 * Fits the page's background drawable to the screen by choosing the source rectangle of the image
 * to draw and the horizontal and vertical scale factors, then returns whatever the base Page
 * version of adjustToScreen returns. Multi-page mode and portrait or square images use the whole
 * image, while landscape images are cropped to the screen's proportions in one of two ways.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

public class FixedPage extends Page {

	public FixedPage(Context context, PageDrawer drawer) {
		super(context, drawer);
	}

	@Override
	public boolean adjustToScreen() {
		if (mPageDrawable != null) {
			int screenWidth = mDrawer.getScreenWidth();
			int screenHeight = mDrawer.getScreenHeight();
			int pageWidth = mPageDrawable.getIntrinsicWidth();
			int pageHeight = mPageDrawable.getIntrinsicHeight();

			// In multi-page mode the whole image is stretched separately in each direction, e.g. a
			// 720x1280 image on a 1080x1920 screen gets ratios 1.5 and 1.5.
			if (mDrawer.isMultiPage()) {
				mFitRatioWidth = (float) screenWidth / pageWidth;
				mFitRatioHeight = (float) screenHeight / pageHeight;
				mDrawSrcRect.left = 0;
				mDrawSrcRect.right = pageWidth;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.bottom = pageHeight;
			} else if (pageWidth > pageHeight) { // bg image width is greater than height
				float screenRatio = (float) screenWidth / screenHeight;
				float pageRatio = (float) pageWidth / pageHeight;

				DebugInfo.log("[FixedPage.adjustToScreen]bg width=" + pageWidth + " height=" + pageHeight);
				DebugInfo.log("[FixedPage.adjustToScreen]screen width=" + screenWidth + " height=" + screenHeight);
				DebugInfo.log("[FixedPage.adjustToScreen]screenRatio=" + screenRatio + " pageRatio=" + pageRatio);
				// A screen proportionally wider than the image keeps the full image width and
				// crops a centred band: a 1600x1000 image on a 2000x800 screen (ratio 2.5) gives
				// band height 1600/2.5 = 640, rows 180 to 820, and both ratios 1.25.
				if (screenRatio > pageRatio) {
					// page width fit to screen width
					mDrawSrcRect.left = 0;
					mDrawSrcRect.right = pageWidth;
					int adjustedPageHeight = (int) (pageWidth / screenRatio);
					mDrawSrcRect.top = (pageHeight - adjustedPageHeight) / 2;
					mDrawSrcRect.bottom = mDrawSrcRect.top + adjustedPageHeight;
					mFitRatioWidth = (float) screenWidth / pageWidth;
					mFitRatioHeight = (float) screenHeight / adjustedPageHeight;
					mWallpaperType = false;
					DebugInfo.log("[FixedPage.adjustToScreen]screenRatio=" + screenRatio);
					DebugInfo.log("[FixedPage.adjustToScreen]pageRatio=" + pageRatio);
					DebugInfo.log("[FixedPage.adjustToScreen]adjustedPageHeight=" + adjustedPageHeight);
					DebugInfo.log("[FixedPage.adjustToScreen]draw rect top=" + mDrawSrcRect.top);
					DebugInfo.log("[FixedPage.adjustToScreen]draw rect height=" + mDrawSrcRect.height());
					DebugInfo.log("[FixedPage.adjustToScreen]mFitRatioWidth=" + mFitRatioWidth + " mFitRatioHeight=" + mFitRatioHeight);
					DebugInfo.log("[FixedPage.adjustToScreen]mDrawSrcRect=" + mDrawSrcRect);
				} else {
					// page height fit to screen height
					mDrawSrcRect.left = 0;
					// Here only a strip from the left edge is used, as wide as the screen ratio
					// allows: 1600x1000 on a 1000x2000 screen gives right = 1000*0.5 = 500 and one
					// shared ratio 2000/1000 = 2.0. Only this branch copies the rect to
					// mTempDrawSrcRect and sets mWallpaperType true.
					mDrawSrcRect.right = (int) (pageHeight * screenRatio);
					mDrawSrcRect.top = 0;
					mDrawSrcRect.bottom = pageHeight;
					DebugInfo.log("[FixedPage.adjustToScreen]adjusted width=" + mDrawSrcRect.width() + " height=" + mDrawSrcRect.height());
					mFitRatioWidth = mFitRatioHeight = (float) screenHeight / mDrawSrcRect.height();
					mTempDrawSrcRect.set(mDrawSrcRect);
					mWallpaperType = true;
				}
			} else { // page height is greater or equal to width
				// Portrait or square images are drawn whole with separate x and y ratios, as in
				// multi-page mode, and mWallpaperType is left as it was.
				mFitRatioWidth = (float) screenWidth / pageWidth;
				mFitRatioHeight = (float) screenHeight / pageHeight;
				mDrawSrcRect.left = 0;
				mDrawSrcRect.right = pageWidth;
				mDrawSrcRect.top = 0;
				mDrawSrcRect.bottom = pageHeight;
			}
			
			return super.adjustToScreen();
		} else {
			// Without a drawable nothing is fitted.
			return false;
		}
	}

}
