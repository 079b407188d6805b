package com.cysanix.launcher;

import android.graphics.Rect;

/**
 * One Rect per thread for drawing widget previews, which are rendered on several preview threads
 * at once.
 */
class ThreadLocalRect extends ThreadLocal<Rect> {
	@Override
	protected Rect initialValue() {
		return new Rect();
	}
}
