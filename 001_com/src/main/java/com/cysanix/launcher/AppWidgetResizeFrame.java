package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.graphics.Rect;

/**
 * The size ranges of a widget of a span on the home pages, as the widget is told them: the
 * resize frame of widgets is ItemResizeFrame.
 */
public class AppWidgetResizeFrame {

	/**
	 * Tells widget the sizes (in dp) that spanX x spanY cells give it.
	 */
	static void updateWidgetSizeRanges(AppWidgetHostView widget, Launcher launcher, int spanX, int spanY) {
		Rect sizes = getWidgetSizeRanges(launcher, spanX, spanY, null);
		widget.updateAppWidgetSize(null, sizes.left, sizes.top, sizes.right, sizes.bottom);
	}

	/**
	 * The minimum width, minimum height, maximum width and maximum height (left, top, right,
	 * bottom; in dp) of spanX x spanY cells of the home pages, in rect (a new one when null).
	 */
	static Rect getWidgetSizeRanges(Launcher launcher, int spanX, int spanY, Rect rect) {
		if (rect == null) {
			rect = new Rect();
		}
		Rect landMetrics = Workspace.getCellLayoutMetrics(launcher, 0);
		Rect portMetrics = Workspace.getCellLayoutMetrics(launcher, 1);
		final float density = launcher.getResources().getDisplayMetrics().density;

		// Landscape gives the widest, shortest cells; portrait the narrowest, tallest.
		int cellWidth = landMetrics.left;
		int cellHeight = landMetrics.top;
		int widthGap = landMetrics.right;
		int heightGap = landMetrics.bottom;
		int landWidth = (int) ((spanX * cellWidth + (spanX - 1) * widthGap) / density);
		int landHeight = (int) ((spanY * cellHeight + (spanY - 1) * heightGap) / density);

		cellWidth = portMetrics.left;
		cellHeight = portMetrics.top;
		widthGap = portMetrics.right;
		heightGap = portMetrics.bottom;
		int portWidth = (int) ((spanX * cellWidth + (spanX - 1) * widthGap) / density);
		int portHeight = (int) ((spanY * cellHeight + (spanY - 1) * heightGap) / density);
		rect.set(Math.min(portWidth, landWidth), Math.min(portHeight, landHeight),
				Math.max(portWidth, landWidth), Math.max(portHeight, landHeight));
		return rect;
	}
}
