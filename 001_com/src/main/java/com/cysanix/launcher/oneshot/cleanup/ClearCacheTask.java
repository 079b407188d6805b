/*
 * Runs a one-off system cache clear on an AsyncTask and records internal storage before and after
 * it in a MemoryCleanStats. onPreExecute marks the ClearCache stage as started. doInBackground
 * measures, looks up and invokes the hidden freeStorageAndNotify, optionally waits, and then
 * measures again. onPostExecute marks the stage as stopped and notifies the listener. The delay
 * settings must be set before execute, and the listener before the task completes, because those
 * steps read these fields.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.cysanix.launcher.oneshot.cleanup.StorageUtils.StorageType;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.Logger2.LogTag;
import com.cysanix.launcher.oneshot.ui.CompletionListener;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats.ClearType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClearCacheTask extends AsyncTask<Void,Void,Long> {

	private Context context;
	private MemoryCleanStats storageStatus;
	private Method freeStorageMethod;
	private CompletionListener completeListener;
	private boolean intentDelayEnabled = false;
	/**
	 * Used only when intentDelayEnabled is true; it is in milliseconds, as passed to Thread.sleep.
	 */
	private long intentDelayTime = 1000;

	public ClearCacheTask(final Context context, final MemoryCleanStats storageStatus) {
		this.context = context;
		this.storageStatus = storageStatus;
	}

	public void setOnTaskCompleteListener(final CompletionListener listener) {
		this.completeListener = listener; 
	}

	public void setIntentDelayTime(boolean enable, long delayTime) {
		this.intentDelayEnabled = enable;
		this.intentDelayTime = delayTime;
	}

	@Override
	protected void onCancelled() {
		Logger2.i(LogTag.CLEAR_CACHE , "[cache] onCancelled");
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Long result) {
		Logger2.i(LogTag.CLEAR_CACHE , "[cache] onCancelled - result:"+result);
		super.onCancelled(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Logger2.d(LogTag.CLEAR_CACHE, "[cache] - onPreExecute");
		// Runs on the UI thread before doInBackground, so the stats show the stage as started
		// before any measurement is taken.
		storageStatus.setStausStart(ClearType.ClearCache);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		storageStatus.setStatusStop(ClearType.ClearCache);
		if (this.completeListener != null) {
			completeListener.onComplete();
		}
		Logger2.d(LogTag.CLEAR_CACHE , "[cache] - onPostExecute");
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		Logger2.d(LogTag.CLEAR_CACHE, "doInBackground start");
		StorageUtils storageUtils = new StorageUtils();

		storageStatus.previousFreeStorage = storageUtils.getFreeMemorySize(StorageType.INTERNAL);
		storageStatus.previousTotalStorage = storageUtils.getTotalMemorySize(StorageType.INTERNAL);

		// hasFreeStorageMethod must run first because it stores the Method that invokeFreeStorage
		// calls. When the lookup fails, only the two measurements are taken.
		final boolean hasFreeStorageMethod = hasFreeStorageMethod();
		if (hasFreeStorageMethod) {
			Logger2.d(LogTag.CLEAR_CACHE, "Success to get method of freeStorageAndNotifyMethod!");
			invokeFreeStorage();
		}
		// Completion is reported through the observer rather than by the invoke returning, so the
		// optional wait gives the clearing time to show up in the readings below.
		if(intentDelayEnabled){
			try {
				Thread.sleep(intentDelayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}    
		}

		storageStatus.afterFreeStorage = storageUtils.getFreeMemorySize(StorageType.INTERNAL);
		storageStatus.afterTotalStorage = storageUtils.getTotalMemorySize(StorageType.INTERNAL);

		Logger2.d(LogTag.CLEAR_CACHE , "doInBackground end");
		// The result is always 0L, and onPostExecute does not use it; the before and after fields
		// carry the outcome.
		return 0L;
	}

	private boolean hasFreeStorageMethod(){

		boolean hasMethod = true;
		try {

			freeStorageMethod = context.getPackageManager().getClass().
					getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);

			if(freeStorageMethod == null){
				hasMethod = false;
			}

		} catch (NoSuchMethodException e) {

			hasMethod = false;
			e.printStackTrace();
		}

		return hasMethod;
	}

	private void invokeFreeStorage(){
		final PackageManager pm = context.getPackageManager();
		IPackageDataObserver observer = new IPackageDataObserver.Stub() {

			@Override
			public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
				Logger2.d(LogTag.CLEAR_CACHE , "onRemoveCompleted - " + succeeded + " on " + packageName);
			}
		};

		// Long.MAX_VALUE as the byte target asks the system to free as much cache as it can.
		Object[] invokeArgs = {Long.MAX_VALUE, observer };
		try {
			freeStorageMethod.invoke(pm, invokeArgs);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
