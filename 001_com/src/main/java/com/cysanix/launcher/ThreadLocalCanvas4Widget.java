package com.cysanix.launcher;

import android.graphics.Canvas;

/**
 * One Canvas per thread for drawing widget previews, which are rendered on several preview threads
 * at once.
 */
class ThreadLocalCanvas4Widget extends ThreadLocal<Canvas> {
	@Override
	protected Canvas initialValue() {
		return new Canvas();
	}
}
