/*
 * ObjectCreator whose create() returns createCanvas(), a new Canvas with no bitmap.
 */
package com.cysanix.launcher;

import android.graphics.Canvas;

class CanvasCreator extends ObjectCreator {

	@Override
	protected Object create() {
		return createCanvas();
	}

	protected Canvas createCanvas() {
		return new Canvas();
	}
}
