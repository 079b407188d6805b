package com.cysanix.launcher;

/**
 * A step of a widget preview load: run on the preview thread (doInBackground) or on the UI thread
 * once the task is done (postExecute).
 */
interface PreviewCallback {
	void run(WidgetPreviewLoadTask task, PreviewRequest request);
}
