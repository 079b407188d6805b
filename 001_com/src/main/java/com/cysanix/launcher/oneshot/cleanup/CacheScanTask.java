/*
 * Totals the cache size of every app in the AppListManager list by asking PackageManager, through
 * reflection on getPackageSizeInfo, to report each package's stats to a binder observer. scan runs
 * on the background thread. It resets the counters and sends one request per package, then returns
 * without waiting. Results arrive later on PackageStatsObserver, which adds cacheSize to totalSize
 * under the task's lock and calls notifyStatus. A failed request also calls notifyStatus from the
 * scan thread, so it still counts toward totalCount. notifyStatus drives the ScanListener until
 * the count reaches the list size. clearOnCancel reports the size so far and detaches the
 * listener.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;

import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.Logger2.LogTag;
import com.cysanix.launcher.oneshot.process.AppItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CacheScanTask extends AsyncTask<Void, Void, Boolean>{

	/**
	 * Calls come from the stats observer, or from the scan thread for a request that failed, not
	 * from onPostExecute. The order is onStarted once, then onScanning per result, then
	 * onComplete when the count reaches totalCount.
	 */
	public interface ScanListener {
		public void onCanceled(long totalSize);
		public void onComplete(long totalSize);
		public void onScanning(int countScaned, int totalCount, long totalSize);
		public void onStarted();
	}

	/**
	 * Only its nullness matters here: fillAppInfo logs per-package sizes only when the list
	 * constructor set it, while scan always reads its list from AppListManager.
	 */
	private List<AppItem> appInfoList;
	private ScanListener listener;

	private int totalCount = 0;
	/**
	 * Counts requests whose reflective call returned; it is only logged.
	 */
	private int countCalled = 0;
	/**
	 * Counts results and failed requests reported to a listener; it is compared with totalCount to
	 * choose between onScanning and onComplete.
	 */
	private int countScanned = 0;
	/**
	 * Sum of cacheSize over the results received so far, written under the task's lock.
	 */
	private long totalSize = 0L;

	private Context appContext;
	
	@Override
	protected void onCancelled() {
		Logger2.i(LogTag.SCAN_APP, "[scan] onCancelled");
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		Logger2.i(LogTag.SCAN_APP, "[scan] onCancelled - result:"+result);
		super.onCancelled(result);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return scan();
	}

	public CacheScanTask(Context context, List<AppItem> list, ScanListener listener) {
		this.appInfoList = list;
		this.listener = listener;
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Leaves appInfoList null, so fillAppInfo only logs that it cannot process.
	 */
	public CacheScanTask(Context context, ScanListener l) {
		this.listener = l;
		this.appContext = context.getApplicationContext();
	}

	/**
	 * After listener is nulled, notifyStatus skips later results: they still add to totalSize but
	 * no longer advance countScanned or reach any listener.
	 */
	public void clearOnCancel() {
		if (listener!=null) {
			listener.onCanceled(totalSize);
		}
		listener = null;
	}

	/**
	 * Reuses the manager's cached list when it has one, else rebuilds it synchronously on this
	 * thread.
	 */
	@SuppressLint("NewApi") public boolean scan() {
		List<AppItem> list;
		AppListManager manager = AppListManager.getInstance();


		Logger2.d(LogTag.SCAN_APP, "[scan] start");

		if (manager.hasMapInfo()) {
			list = AppListManager.getInstance().getAppInfoList();
		} else {
			list = AppListManager.getInstance().updateSyncAppInfo(appContext);
		}

		// Reset before any request is sent, so a repeated call to scan starts counting from zero.
		totalCount = list.size();
		countCalled = 0;
		countScanned = 0;
		totalSize = 0L;

		Logger2.d(LogTag.SCAN_APP, "[scan] start countTotal:"+totalCount);

		PackageManager pm = appContext.getPackageManager(); 
		@SuppressWarnings("rawtypes")
		Class clazz = pm.getClass();
		// Looked up once and passed with every request on the user-aware path.
		final int userId = getCurrentUserId(pm);
		for (AppItem item : list) {
			Logger2.d(LogTag.SCAN_APP, "[scan] invoke countCalled:"+countCalled+"/packageName:"+item.packageName+"/userID:"+userId);
			try {
				if (Build.VERSION.SDK_INT>16) {
					@SuppressWarnings("unchecked")
					Method getSizeInfo = clazz.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
					getSizeInfo.invoke(pm, item.packageName, userId, new PackageStatsObserver());
				} else {
					@SuppressWarnings("unchecked")
					Method getSizeInfo = clazz.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
					getSizeInfo.invoke(pm, item.packageName, new PackageStatsObserver());
				}
				countCalled++;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				// Reporting the failure keeps the count moving, otherwise countScanned could never
				// reach totalCount and onComplete would not fire.
				notifyStatus();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				notifyStatus();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				notifyStatus();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				notifyStatus();
			}
		}

		// Always true; completion is signalled through the listener, not through this result.
		return true;
	}


	/**
	 * myUserId is static, so invoke ignores the pm receiver. Returns 0 on API 16 or lower, or when
	 * any reflective step throws.
	 */
	@SuppressLint("NewApi") private int getCurrentUserId(PackageManager pm) { 
		// class UserHandle 
		if (Build.VERSION.SDK_INT>16) {
			try { 
				@SuppressWarnings("rawtypes")
				Class clazz = UserHandle.class; 
				@SuppressWarnings("unchecked")
				Method method = clazz.getDeclaredMethod("myUserId"); 
				return ((Integer) method.invoke(pm)).intValue(); 
			} 
			catch (IllegalArgumentException e) { 
				e.printStackTrace(); 
			} 
			catch (NoSuchMethodException e) { 
				e.printStackTrace(); 
			} 
			catch (InvocationTargetException e) { 
				e.printStackTrace(); 
			} 
			catch (IllegalAccessException e) { 
				e.printStackTrace(); 
			}
		}
		return 0; 
	}

	/**
	 * Synchronized because observer callbacks and scan-thread failures can call it concurrently.
	 * With totalCount 3: call 1 gives onStarted then onScanning(1,3,size), call 2 gives
	 * onScanning(2,3,size), call 3 gives onComplete since 3 is not greater than 3. An empty list
	 * sends no requests, so no callback fires.
	 */
	private synchronized void notifyStatus() {

		Logger2.d(LogTag.SCAN_APP, "notifyStatus countScaned:"+countScanned+"/totalScaned:"+totalSize+" with listener - "+listener);
		if (listener!=null) {
			countScanned++;
			try {
				//Started..
				if (countScanned==1) {
					listener.onStarted();
				}

				//Scanning or complete..
				if (totalCount>countScanned) {
					listener.onScanning(countScanned, totalCount, totalSize);
				} else {
					listener.onComplete(totalSize);
				}
			} catch (NullPointerException npe) {	}
		}
	}

	/**
	 * Only logs the stats; it stores nothing.
	 */
	private void fillAppInfo(PackageStats stats, boolean succeeded) {

		if(appInfoList!=null && stats!=null && succeeded) {
			final String message =
					"[scan] onGetStatsCompleted - packageName:"+stats.packageName +
					"/Cache Size:"+stats.cacheSize + 
					"/Data Size:"+stats.dataSize+
					"/Total:"+totalSize+
					"externalDataSize:"+stats.externalDataSize+
					" / externalMediaSize:"+stats.externalMediaSize+
					" / externalObbSize:"+stats.externalObbSize;
			Logger2.v(LogTag.SCAN_APP, message);
		} else {
			Logger2.d(LogTag.SCAN_APP, "fillAppInfo can not process..");
		}
	}

	private class PackageStatsObserver extends IPackageStatsObserver.Stub {
		
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
			synchronized (CacheScanTask.this) {
				// Holding the task lock makes the size update and the listener notification one
				// step; notifyStatus re-enters the same monitor. cacheSize is added whatever
				// succeeded says.
				totalSize += pStats.cacheSize;
				fillAppInfo(pStats, succeeded);
				notifyStatus();
			}
		} 
	}

}
