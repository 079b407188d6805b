package com.cysanix.launcher;

import android.os.AsyncTask;
import android.os.Process;

/**
 * Loads the widget previews of one picker page on a pool thread. The page's priority can change
 * while it runs; the new value takes effect at the next syncThreadPriority.
 */
class WidgetPreviewLoadTask extends AsyncTask<PreviewRequest, Void, PreviewRequest> {

	final int page;
	final PreviewRequest.Type dataType;
	private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

	WidgetPreviewLoadTask(int page, PreviewRequest.Type type) {
		this.page = page;
		this.dataType = type;
	}

	void setThreadPriority(int priority) {
		threadPriority = priority;
	}

	void syncThreadPriority() {
		Process.setThreadPriority(threadPriority);
	}

	@Override
	protected PreviewRequest doInBackground(PreviewRequest... params) {
		params[0].doInBackgroundCallback.run(this, params[0]);
		return params[0];
	}

	@Override
	protected void onPostExecute(PreviewRequest result) {
		result.postExecuteCallback.run(this, result);
	}
}
