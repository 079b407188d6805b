/*
 * Builds, off the main thread, a list of usage records for launchable user-installed apps and
 * hands it to a listener on the main thread. doInBackground reads the usage database with the
 * configured threshold, then keeps the launchable apps that this query did not return, fetching
 * one usage entry for each. loadUsageRecords drops system and updated system packages and sorts
 * the rest oldest date first. onPostExecute passes the result to the listener from
 * setOnCompleteListener.
 */
package com.cysanix.launcher.oneshot.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;

import com.cysanix.launcher.datasource.db.appusagepatterns.AppUsageDatabase;
import com.cysanix.launcher.oneshot.cleanup.AppListManager;
import com.cysanix.launcher.oneshot.OneShotConfig.ConsiderableSettings;
import com.cysanix.launcher.oneshot.OneShotConfig.ExclusivePackages;
import com.cysanix.launcher.oneshot.helper.DateHelper;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.monitor.UsageAppLoader.AppUsageRecord;
import com.cysanix.launcher.util.LauncherLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads app usage history from the database.
 */
public class UsageAppLoader extends AsyncTask<Void, Void, List<AppUsageRecord>> {
    private OnCompleteListener listener;
    private Context context;
    
    public UsageAppLoader(Context context) {
    	this.context = context;
    }
    
    public interface OnCompleteListener {
    	void onComplete(List<AppUsageRecord> list);
    }
    
    /**
     * The listener must be set before the task finishes; one set after onPostExecute has run is
     * never called, and with none set the result is discarded.
     */
    public void setOnCompleteListener(OnCompleteListener listener){
    	this.listener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();    
    }
    
    @Override
    protected List<AppUsageRecord> doInBackground(Void... params) {
        return loadUsageRecords(params);
    }

    @Override
    protected void onPostExecute(List<AppUsageRecord> result) {
    	this.notifyComplete(result);
    }
    
    protected void notifyComplete(List<AppUsageRecord> list){
        super.onPostExecute(list);
        if(this.listener != null) this.listener.onComplete(list);
    }    

    /**
     * Filters and orders the records from getAppListOnUsageData: packages PackageManager no longer
     * knows raise NameNotFoundException and are skipped, and those flagged FLAG_SYSTEM or
     * FLAG_UPDATED_SYSTEM_APP are excluded, so only user-installed apps remain.
     */
    protected List<AppUsageRecord> loadUsageRecords(Void... params) {
    	
    	List<AppUsageRecord> usageAppList = getAppListOnUsageData();
    	List<AppUsageRecord> collectedList = new LinkedList<AppUsageRecord>();

        PackageManager pManager = context.getPackageManager();
        for (AppUsageRecord record : usageAppList) {
        	
			ApplicationInfo applicationInfo;
			try{
				applicationInfo = pManager.getApplicationInfo(record.packageName,0);
	    		if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 // is not system app
	    			&& (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 ) { // is not updated app (maybe system)
	    			collectedList.add(record);
	    		}    		
	    	}catch (PackageManager.NameNotFoundException e) {
				continue;
			}

        }
        
        // Sorts ascending by date, so the least recently recorded app comes first, with
        // locale-aware name order on equal dates. Example: dates 100 and 200 sort as 100 then 200;
        // two records at 150 named "Beta" and "Alpha" sort as Alpha, Beta.
        Collections.sort(collectedList,new Comparator<AppUsageRecord>() {
        	
            final Collator collator = Collator.getInstance();
            
            public int compare(AppUsageRecord object1, AppUsageRecord object2) {
            	
            	int result = 0;
            	
            	if (object1.date < object2.date) {
            		result = -1;
            	} else if (object1.date > object2.date) {
	            	result = 1;
	            } else {
                	// A null name is replaced with an empty string on the record itself, so such a
                	// record sorts ahead of named ones with the same date and keeps the empty name
                	// afterward.
                	object1.name = (object1.name == null) ? "" : object1.name;
                	object2.name = (object2.name == null) ? "" : object2.name;
                	result = collator.compare(object1.name, object2.name);                	
	            }
            
                return result;
            }
        });
        
        return collectedList;
    }
    
    /**
     * Reads the rows matching the configured time threshold and comparison operator, then passes
     * them with the launchable app list to collectUsageRecords, whose output, not the rows read
     * here, is what gets returned.
     */
    private List<AppUsageRecord> getAppListOnUsageData(){
    
		Logger2.d("- CheckApplicationUsageInfo - getAppListOnUsageData - start!");
		
		// usage app list
		List<AppUsageRecord> usageAppList = new ArrayList<>();
		
		String inequality = ConsiderableSettings.CONSIDERABLE_INEQUALITY;
		long time = ConsiderableSettings.CONSIDERABLE_TIMES_TO_MANAGE_APP;
		Cursor cursorAppsList = AppUsageDatabase.getCursorAppsList(context, time, inequality, false);
	
		Logger2.i("- CheckApplicationUsageInfo - inequality:"+inequality+"/time:6000");
		
		if(cursorAppsList != null) {
			if(cursorAppsList.getCount() > 0) {
				// Each pass reads the cursor's current row before advancing, so the cursor has to
				// be on a row already; a row that throws CursorIndexOutOfBoundsException is logged
				// and skipped without ending the loop.
				do {
					AppUsageRecord item = null;
					
					try {
						item = getCursorItem(cursorAppsList);
					} catch (CursorIndexOutOfBoundsException e) {
						LauncherLog.w("ApplicationUsageHistory", "Failed to get item from database", e);
					}
					
					if (item != null) {
						// usage app list
						usageAppList.add(item);
						Logger2.d("- read cursor item : " +item.toString());						
					}
				} while (cursorAppsList.moveToNext()); /* end do while */	
			} 
		}
		
		// Closed after the loop whether or not any rows were read.
		if (cursorAppsList != null) {
			cursorAppsList.close();
		}
		
		Logger2.d("- usageAppList : "+usageAppList.size()+" :: "+inequality+" "+time);
		
		List<ResolveInfo> apps = AppListManager.getInstance().updateSyncResolveInfo(context);
		List<AppUsageRecord> collectedList= collectUsageRecords(usageAppList, apps);
		
		Logger2.d("- CheckApplicationUsageInfo - end! with "+collectedList.size());
		
    	return collectedList;
    }
    
    /**
     * For each launchable app, skips exclusive packages and any package already in usageAppList,
     * and looks up one usage entry from AppUsageDatabase for the rest. Keying the map by package
     * name keeps at most one entry when several activities share a package, and packages without
     * an entry are dropped. The HashMap order is later replaced by the sort in loadUsageRecords.
     */
    private List<AppUsageRecord> collectUsageRecords(List<AppUsageRecord> usageAppList,List<ResolveInfo> apps){

    	Map<String, AppUsageRecord> map = new HashMap<>();
    	
		for (ResolveInfo app : apps) {
			String appPkgName = getPackageName(app);
			
			if(ExclusivePackages.isExclusivePackage(appPkgName)){
				Logger2.d("- isExclusivePackage > TRUE : "+appPkgName );
				continue;
			} 

			boolean hasUsageRecord = false;
			for(AppUsageRecord record : usageAppList){
				if(record.packageName.equals(appPkgName)){
					hasUsageRecord = true;
					Logger2.d("- hasUsageRecord > TRUE : "+appPkgName );
					break;
				}
			}
			
			if (!hasUsageRecord  && !map.containsKey(appPkgName)) {
				Logger2.d("- hasUsageRecord > FALSE : "+appPkgName );
				AppUsageRecord entry = AppUsageDatabase.getUsageInfo(context, appPkgName);
				if (entry != null) {
					map.put(appPkgName, entry);
				}
			}
				
		}

		return new ArrayList<>(map.values());
    }

    
    /**
     * Returns null when the ResolveInfo or its activity or application info is missing; the
     * exception is logged instead of thrown.
     */
    private String getPackageName(ResolveInfo resolveInfo) {
    	String packageName = null;
		try {
			packageName = resolveInfo.activityInfo.applicationInfo.packageName;
		} catch (Exception e) {
			LauncherLog.w("ApplicationUsageHistory", "Failed to return package name resolveInfo: " + (resolveInfo != null ? resolveInfo.toString() : null));
		}
		
    	return packageName;
    }    
    
    /**
     * Holder for one usage row; getCursorItem fills the database columns, and iconResourceId is
     * set only through setResolveInfo.
     */
    public static class AppUsageRecord {
        public String name;
        public String packageName;
        public String className;
        public int iconResourceId;
        public String extra1;
        public String extra2;
        public String extra3;
        public String extra4;
        public String extra5;
        public String inflowChannel;
        public String dayOfWeek;
        public long date;
        public long time;
        public String latitude;
        public String longitude;
        public boolean isHeadsetPlugged;
        public int seq;

		public void setResolveInfo(ResolveInfo resolveInfo) {
			iconResourceId = resolveInfo.icon;
		}
		
		@Override
		public String toString() {
			return	"name:"+name + "/" +
					"packageName:"+packageName + "/" +
					"className:" + className + "/"+
					"date:" + DateHelper.getFormString(date) + "/" +
					"dataOfWeek:" + dayOfWeek + "/" +
					"time:" + time;
		}
    }
    
    /**
     * Maps the cursor's current row by column name onto a new record without moving the cursor;
     * the caller advances it.
     */
    public static AppUsageRecord getCursorItem(Cursor cr) throws android.database.CursorIndexOutOfBoundsException {
		int index = -1;
		AppUsageRecord item = new AppUsageRecord();
		
		index = cr.getColumnIndex("column_name"); item.name = cr.getString(index);
		index = cr.getColumnIndex("column_package_name"); item.packageName = cr.getString(index);
		index = cr.getColumnIndex("column_class_name"); item.className = cr.getString(index);
		index = cr.getColumnIndex("column_date"); item.date = cr.getLong(index);
		index = cr.getColumnIndex("column_day_of_week"); item.dayOfWeek = cr.getString(index);
		index = cr.getColumnIndex("column_time"); item.time = cr.getLong(index);
		index = cr.getColumnIndex("column_latitude"); item.latitude = cr.getString(index);
		index = cr.getColumnIndex("column_longitude"); item.longitude = cr.getString(index);
		index = cr.getColumnIndex("column_inflow_channel"); item.inflowChannel = cr.getString(index);
		index = cr.getColumnIndex("seq"); item.seq = cr.getInt(index);
    		
		return item;
    }    
    
}
