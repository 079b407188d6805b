package com.cysanix.launcher;

import android.graphics.Paint;

/**
 * One Paint per thread for drawing widget previews, which are rendered on several preview threads
 * at once.
 */
class ThreadLocalPaint extends ThreadLocal<Paint> {
	// No initial value: callers create the Paint on first use in each thread and set it.
}
