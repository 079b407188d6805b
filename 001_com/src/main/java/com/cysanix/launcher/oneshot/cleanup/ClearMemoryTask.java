/*
 * Frees RAM by killing background processes and records the RAM and running-app count before and
 * after the kill in a MemoryCleanStats. onPreExecute marks memory and process clearing as started.
 * doInBackground samples, kills, then samples again into the after fields. onPostExecute marks
 * both stopped and notifies the optional CompletionListener. On Android N and later it asks
 * ActivityManager to kill background processes of each installed package outside the exclusive
 * list. Earlier versions kill the running user processes through ProcessManager and may sleep
 * before the second sample.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cysanix.launcher.oneshot.OneShotConfig;
import com.cysanix.launcher.oneshot.ui.CompletionListener;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.Logger2.LogTag;
import com.cysanix.launcher.oneshot.helper.ProcessManager;
import com.cysanix.launcher.oneshot.helper.ProcessManager.ProcessFilter;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats.ClearType;
import com.cysanix.launcher.oneshot.process.MemoryInfo;
import com.cysanix.launcher.oneshot.process.ProcessInfo;

import java.util.List;

public class ClearMemoryTask extends AsyncTask<Void, Void, Long>{

	private Context context;
	private MemoryCleanStats statusReporter;
	private CompletionListener completeListener;

	/**
	 * The delay applies only on the pre-N path and is off by default.
	 */
	private boolean intentDelayEnabled = false;
	private long intentDelayTime = 1000L; 
	
	public ClearMemoryTask(Context context, MemoryCleanStats reporter) {
		this.context = context;
		this.statusReporter = reporter;
	}
	
	/**
	 * Takes effect only if called before the task executes.
	 */
	public void setIntentDelayTime(boolean enabled, long delay) {
		intentDelayEnabled = enabled;
		intentDelayTime = delay;
	}
	
	public void setOnTaskCompleteListener(CompletionListener listener) {
		this.completeListener = listener;
	}
	
	@Override
	protected void onCancelled() {
		Logger2.i(LogTag.CLEAR_CACHE, "[cache] onCancelled");
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(Long result) {
		Logger2.i(LogTag.CLEAR_CACHE, "[cache] onCancelled - result:"+result);
		super.onCancelled(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Logger2.d(LogTag.CLEAR_MEMORY, "[memory&process] - onPreExecute");
		statusReporter.setStausStart(ClearType.ClearMemory);
		statusReporter.setStausStart(ClearType.ClearProcess);
	}
	
	/**
	 * AsyncTask skips this after cancellation and calls onCancelled instead.
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		statusReporter.setStatusStop(ClearType.ClearMemory);
		statusReporter.setStatusStop(ClearType.ClearProcess);
		
		if (completeListener!=null) {
			completeListener.onComplete();
		}
		Logger2.d(LogTag.CLEAR_MEMORY, "[memory&process] - onPostExecute"); 
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		Logger2.d(LogTag.CLEAR_MEMORY, "[memory&process] - doInBackground start");

		ProcessManager manager = new ProcessManager();
		MemoryInfo info = MemoryUtils.getRamInfo(context); 
		// Written on the background thread before any process is killed, so the later after fields
		// can be compared with them.
		statusReporter.previousFreeMemory = info.ramAvail;
		statusReporter.previousTotalMemory = info.ramTotal;
		statusReporter.previousActiveAppCount = manager.getCountRunningUserProcess(manager.getRunningProcessList(context, ProcessFilter.ALL));

		Logger2.i(LogTag.CLEAR_MEMORY, "[memory&process] - executeClearMemory - preMem:"+info.ramAvail+"/preApp:"+statusReporter.previousActiveAppCount);

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			try {
				List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
		        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        for (ApplicationInfo pkg : packages) {
		        	if (pkg.packageName!=null) {
		        		// Packages on the exclusive list are skipped and never killed.
		        		if (OneShotConfig.ExclusivePackages.isExclusivePackage(pkg.packageName)) {
		        			continue;
		        		}
		        		mActivityManager.killBackgroundProcesses(pkg.packageName);
		        		Log.d("ClearProcess", "killing bg proc: "+pkg.packageName);
		        	}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<ProcessInfo> list = manager.getRunningProcessList(context, ProcessFilter.USER);
			manager.killAll(context, list);
			if (intentDelayEnabled) {
				try {
					Thread.sleep(intentDelayTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Sampled again after killing, with the same ProcessFilter.ALL count, so before and after
		// figures are comparable.
		info = MemoryUtils.getRamInfo(context); 
		statusReporter.afterFreeMemory = info.ramAvail;
		statusReporter.afterTotalMemory = info.ramTotal;
		statusReporter.afterActiveAppCount = manager.getCountRunningUserProcess(manager.getRunningProcessList(context, ProcessFilter.ALL));

		Logger2.i(LogTag.CLEAR_MEMORY, "[memory&process] - doInBackground end - executeClearMemory - afterMem:"+info.ramAvail+"/afterApp:"+statusReporter.afterActiveAppCount);

		// The result carries nothing; the figures travel in statusReporter.
		return 0L;
	}
}
