/*
 * ObjectCreator whose create() returns createBitmap(), which here yields null.
 */
package com.cysanix.launcher;

import android.graphics.Bitmap;

class BitmapCreator extends ObjectCreator {

	@Override
	protected Object create() {
		return createBitmap();
	}

	protected Bitmap createBitmap() {
		return null;
	}
}
