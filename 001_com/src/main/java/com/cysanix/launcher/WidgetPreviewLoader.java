/*
 * Renders a drawer item's preview into a new bitmap, scaled down to fit the page's preview box. An
 * app widget gives its preview image, or its icon when it has none, and a resolved activity gives
 * its icon. setPreviewSize must first run with positive sizes; until then, and for any other item
 * type, getPreview returns null.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws the preview of a drawer widget item: an app widget's preview image (its icon when it has
 * none) or a shortcut's icon, scaled to fit the preview size of the page.
 */
class WidgetPreviewLoader {

	private final Context context;
	private final PackageManager packageManager;
	private int previewWidth;
	private int previewHeight;

	WidgetPreviewLoader(Launcher launcher) {
		context = launcher;
		packageManager = launcher.getPackageManager();
	}

	void setPreviewSize(int previewWidth, int previewHeight, PagedViewCellLayout widgetSpacingLayout) {
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
	}

	Bitmap getPreview(Object item) {
		Drawable drawable = null;
		if (item instanceof AppWidgetProviderInfo) {
			AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
			drawable = info.loadPreviewImage(context, 0);
			if (drawable == null) {
				drawable = info.loadIcon(context, 0);
			}
		} else if (item instanceof ResolveInfo) {
			drawable = ((ResolveInfo) item).loadIcon(packageManager);
		}
		if (drawable == null || previewWidth <= 0 || previewHeight <= 0) {
			return null;
		}
		// Drawables with no intrinsic size report -1, and clamping to 1 keeps the division and the
		// bitmap size positive.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		// Only shrinks, never enlarges, and keeps the aspect ratio: a 400x200 image in a 200x200
		// box gives scale min(0.5, 1) = 0.5 and a 200x100 bitmap, while a 48x48 icon stays 48x48.
		float scale = Math.min(1f, Math.min((float) previewWidth / w, (float) previewHeight / h));
		int width = Math.max(1, (int) (w * scale));
		int height = Math.max(1, (int) (h * scale));
		Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(preview);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		canvas.setBitmap(null);
		return preview;
	}
}
