package com.cysanix.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The widget previews of one picker page: the items to draw, the largest preview size, the two
 * callbacks of the load and the bitmaps made for the items, in item order.
 */
class PreviewRequest {

	enum Type {
		LoadWidgetPreviewData
	}

	final int page;
	final ArrayList<Object> items;
	final ArrayList<Bitmap> generatedImages;
	final int maxImageWidth;
	final int maxImageHeight;
	final PreviewCallback doInBackgroundCallback;
	final PreviewCallback postExecuteCallback;
	final WidgetPreviewLoader widgetPreviewLoader;

	PreviewRequest(int page, ArrayList<Object> items, int maxImageWidth, int maxImageHeight,
			PreviewCallback bgR, PreviewCallback postR, WidgetPreviewLoader widgetPreviewLoader) {
		this.page = page;
		this.items = items;
		this.generatedImages = new ArrayList<Bitmap>();
		this.maxImageWidth = maxImageWidth;
		this.maxImageHeight = maxImageHeight;
		this.doInBackgroundCallback = bgR;
		this.postExecuteCallback = postR;
		this.widgetPreviewLoader = widgetPreviewLoader;
	}

	/**
	 * A cancelled load recycles the bitmaps it made, as nothing will show them.
	 */
	void cleanup(boolean cancelled) {
		if (cancelled) {
			for (Bitmap b : generatedImages) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			generatedImages.clear();
		}
	}
}
