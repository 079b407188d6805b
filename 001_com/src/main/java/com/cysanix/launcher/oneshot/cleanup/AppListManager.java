/*
 * Caches the device's launcher activities for the whole process. resolveInfoList holds every
 * ResolveInfo returned, and appInfoMap holds one AppItem per package name. init refreshes both in
 * the background through CallableTask and ResolveInfoCallable. The two sync methods refresh on the
 * calling thread and reuse the cache inside a 60000 ms interval that they share through
 * lastUpdateTime. After each refresh, queryPackageSizes requests sizes, and PackageSizeObserver
 * later writes the cache and data sizes into the AppItems it finds in appInfoMap.
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.cysanix.launcher.oneshot.async.AsyncCallback;
import com.cysanix.launcher.oneshot.async.CallableTask;
import com.cysanix.launcher.oneshot.helper.DateHelper;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.ResolveInfoQuery;
import com.cysanix.launcher.oneshot.process.AppItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppListManager {
	private static AppListManager instance = new AppListManager();
	/**
	 * Holds one entry per launcher activity, in query order; a package with two launcher
	 * activities appears twice here but only once in appInfoMap.
	 */
	private List<ResolveInfo> resolveInfoList;
	private HashMap<String, AppItem> appInfoMap;
	/**
	 * Set only by the two sync refresh methods, before their query runs; init does not touch it.
	 */
	private long lastUpdateTime;
	
	public static AppListManager getInstance(){
		return instance;
	}
	
	private AppListManager(){
		appInfoMap = new HashMap<String, AppItem>();
		resolveInfoList = new ArrayList<ResolveInfo>();
	}
	
	/**
	 * Forces a background query. The callback replaces both caches only when the result is
	 * non-empty, so a failed or empty query keeps the previous data.
	 */
	public void init(final Context context){

		updateAsync(context, true, new AsyncCallback<List<ResolveInfo>>() {
			@Override
			public void onResult(List<ResolveInfo> result) {
		        //add new hashmapInfo
				Logger2.d("== updateTotalResolveList-start");        
		        if(result == null || result.isEmpty()) return;
		        
		        Logger2.d("== updateTotalResolveList-size:"+result.size());
		        resolveInfoList.clear();
		        appInfoMap.clear();	        
		        final PackageManager pm = context.getPackageManager();
		        
		        for(int i =0; i <result.size(); i++){		        					
		        	final ResolveInfo resolveInfo = result.get(i);
		        	final String packageName = resolveInfo.activityInfo.packageName;
			        
		        	resolveInfoList.add(resolveInfo);
			        // put overwrites, so for a package whose activities come as A then B, the map
			        // ends up with B's label and icon.
			        appInfoMap.put(packageName, new AppItem(packageName, resolveInfo.loadLabel(pm).toString(), resolveInfo.icon));
		        }
		        queryPackageSizes(context, result);
			}
			@Override
			public void onExcept(Exception e) {				
				e.printStackTrace();
			}
		});	
	}
	
	
	/**
	 * Returns a snapshot of the AppItems in no defined order. Later refreshes do not change the
	 * list, but the AppItem objects in it are shared with the cache.
	 */
	public CopyOnWriteArrayList<AppItem> getAppInfoList(){
		return new CopyOnWriteArrayList<AppItem>(appInfoMap.values());
	}
	
	/**
	 * AppItem리스트가 존재하는지
	 * @return
	 */
	public boolean hasMapInfo(){
		return appInfoMap.isEmpty()? false : true;
	}
	
	/**
	 * 비동기 갱신
	 */
	public void updateAsync(Context context, boolean force, AsyncCallback<List<ResolveInfo>> callback){
		// Without force, a non-empty cache answers at once on the calling thread, and the callback
		// receives the live resolveInfoList rather than a copy.
		if(!hasMapInfo() || force){
			Callable<List<ResolveInfo>> resolveInfoCallable = new ResolveInfoCallable(context);
			new CallableTask<List<ResolveInfo>>().setCallable(resolveInfoCallable).setCallback(callback).execute();
		}else{
			callback.onResult(resolveInfoList);
		}		
	}	
	
	/**
	 * 동기 갱신
	 * new ArrayList라서 계속 호출되면 Heap Memory 이슈
	 */
	public List<ResolveInfo> updateSyncResolveInfo(Context context){
		
		final long interval = 60000;
		final long sysTime = DateHelper.getMillis();
		
		// Returns a copy of the cache without querying when the map is non-empty and
		// DateHelper.isTimeWithinDuration accepts lastUpdateTime, the current time and the 60000
		// ms interval.
		if(hasMapInfo() && DateHelper.isTimeWithinDuration(lastUpdateTime, sysTime, interval)){
			Logger2.d("== updateSync-return old one.");
			return new CopyOnWriteArrayList<ResolveInfo>(resolveInfoList);
		}
		
		// Stamped before the query, so a null or empty result still starts a new interval while
		// the old caches stay; updateSyncAppInfo reads and sets the same stamp.
		lastUpdateTime = sysTime;
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> enableResolveList = ResolveInfoQuery.getResolveInfoListOnSync(packageManager);
		Logger2.d("== updateSync-get enableResolveList success?:"+(enableResolveList != null ));	        
		// These two returns hand back the live list, not a copy as the other paths do.
		if(enableResolveList == null) return resolveInfoList;
		if(enableResolveList.isEmpty()) return resolveInfoList;
		
		Logger2.d("== updateSync-get enableResolveList.size:"+enableResolveList.size()); 

        resolveInfoList.clear();
        appInfoMap.clear();
        
        for(int i =0; i <enableResolveList.size(); i++){
        	final ResolveInfo resolveInfo = enableResolveList.get(i);
        	final String packageName = resolveInfo.activityInfo.packageName;
		        
        	resolveInfoList.add(resolveInfo);
	        appInfoMap.put(packageName, new AppItem(packageName, resolveInfo.loadLabel(packageManager).toString(), resolveInfo.icon));
        }
        // Size results arrive later through PackageSizeObserver. They only fill AppItems that are
        // in appInfoMap when each result arrives, so they are requested once the new ones are in.
        queryPackageSizes(context, enableResolveList);
        
        Logger2.d("== updateSync-return new one.");
		return new CopyOnWriteArrayList<ResolveInfo>(resolveInfoList);		
	}
	/**
	 * 동기 갱신
	 * new ArrayList라서 계속 호출되면 Heap Memory 이슈
	 */
	public List<AppItem> updateSyncAppInfo(Context context){

		final long interval = 60000;
		final long sysTime = DateHelper.getMillis();
		
		if(hasMapInfo() && DateHelper.isTimeWithinDuration(lastUpdateTime, sysTime, interval)){
			Logger2.d("== updateSync-return old one.");
			return new CopyOnWriteArrayList<AppItem>(appInfoMap.values());
		}

		lastUpdateTime = sysTime;
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> enableResolveList = ResolveInfoQuery.getResolveInfoListOnSync(packageManager);
		Logger2.d("== updateSync-get enableResolveList success?:"+(enableResolveList != null ));		        
		// Here the fallback is an ArrayList copy of the current AppItems, unlike the
		// CopyOnWriteArrayList returned on the other paths.
		if(enableResolveList == null) return new ArrayList<AppItem>(appInfoMap.values());
		if(enableResolveList.isEmpty()) return new ArrayList<AppItem>(appInfoMap.values());

		Logger2.d("== updateSync-get enableResolveList.size:"+enableResolveList.size());

		resolveInfoList.clear();
		appInfoMap.clear();

		for(int i =0; i <enableResolveList.size(); i++){
			final ResolveInfo resolveInfo = enableResolveList.get(i);
			final String packageName = resolveInfo.activityInfo.packageName;

			resolveInfoList.add(resolveInfo);
			appInfoMap.put(packageName, new AppItem(packageName, resolveInfo.loadLabel(packageManager).toString(), resolveInfo.icon));
		}
		queryPackageSizes(context, enableResolveList);

		Logger2.d("== updateSync-return new one.");
		return new CopyOnWriteArrayList<AppItem>(appInfoMap.values());
	}
	
	
	public AppItem getAppInfo(final String packageName){
		if(appInfoMap == null) return null;
		return appInfoMap.get(packageName);
	}
	
	/**
	 * Scans the list linearly and returns the first activity cached for the package, or null.
	 */
	public ResolveInfo getResolveInfo(final String packageName){
		for(ResolveInfo info : resolveInfoList){
			if(info.activityInfo.packageName.equals(packageName)){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Builds the component from the first cached launcher activity of the package, and returns
	 * null when the package is not cached.
	 */
	public ComponentName getComponentName(String packageName) {
		ResolveInfo resolveInfo = getResolveInfo(packageName);
		if(resolveInfo == null) return null;
		ActivityInfo info = resolveInfo.activityInfo;
		return new ComponentName(info.applicationInfo.packageName, info.name);
	}	
	
	/**
	 * Asks PackageManager directly instead of the cache, so any installed package works. A null
	 * context, a null or empty name, or an unknown package gives null.
	 */
	public Drawable getAppIconDrawable(final Context context, final String packageName){
		Drawable icon = null;
		if(context == null){
			return null;
		}
		if(packageName == null || packageName.equals("")){
			return null;
		}
		try {
			icon = context.getPackageManager().getApplicationIcon(packageName);					
		} catch (PackageManager.NameNotFoundException e) { }
		return icon;
	}	
	
	private class PackageSizeObserver extends android.content.pm.IPackageStatsObserver.Stub{
		@Override
		public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded)
				throws RemoteException {
			final String packageName = stats.packageName;
			// The package is looked up when the result arrives, so sizes reach the AppItem that is
			// current at that time. Packages no longer in the map are skipped.
			final AppItem appInfo = appInfoMap.get(packageName);
			if(appInfo != null){
				appInfo.sizeCache = stats.cacheSize;
				appInfo.sizeData = stats.dataSize;
			}
		}
	}
	
	/**
	 * getPackageSizeInfo is a hidden PackageManager method, so it is reached by reflection. Each
	 * list entry sends one request with its own observer, so a repeated package is asked more than
	 * once. A reflection exception on any entry ends the loop, and the later packages get no
	 * sizes.
	 */
	private void queryPackageSizes(final Context context, List<ResolveInfo> list) {
		if(list == null)return;
		
        try {   
            final PackageManager pm = context.getPackageManager();           	
        	final Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            for(int i =0; i < list.size(); i++){
            	method.invoke(pm, list.get(i).activityInfo.packageName, new PackageSizeObserver()); 
            }
        	
        } catch (SecurityException e) { 
        	e.printStackTrace();
        } catch (IllegalArgumentException e) { 
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        }
    }
	
	
	
	/**
	 * Lists all ACTION_MAIN / CATEGORY_LAUNCHER activities with no query flags. Their sizes are
	 * requested by init once the new AppItems are in appInfoMap.
	 */
	public class ResolveInfoCallable implements Callable<List<ResolveInfo>>{
		private Context context;
		
		public ResolveInfoCallable(final Context context){
			this.context = context;
		}

		@Override
		public List<ResolveInfo> call() throws Exception {

			final PackageManager pm = context.getPackageManager();
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// With flags 0, every matching launcher activity comes back as its own ResolveInfo, so
			// a package can appear more than once.
			final List<ResolveInfo> result =  pm.queryIntentActivities( intent, 0 );
			
			return result;
		}
		
	}
}
