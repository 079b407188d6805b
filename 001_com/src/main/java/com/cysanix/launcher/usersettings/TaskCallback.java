package com.cysanix.launcher.usersettings;

/**
 * {@link android.os.AsyncTask} callback listener for
 * delivering the requested data.
 * 
 * @param <T> type of requested data. 
 */
public interface TaskCallback<T> {
	/**
	 * result may be null when the request failed; task is the producing AsyncTask.
	 */
	public void onTaskComplete(T result, Object task);
}
