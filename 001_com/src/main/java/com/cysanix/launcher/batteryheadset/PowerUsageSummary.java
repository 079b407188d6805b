/*
 * Shows apps ranked by recorded battery usage in a preference list, rebuilt on every resume.
 * loadUsageRecords reads rows from BatteryUsageDatabase, skips excluded and recent packages, and
 * creates BatteryUsageEntry objects that share iconQueue and handler. rebuildUsageList sorts them,
 * adds a gauge row per entry and starts a low-priority thread running run, which drains iconQueue
 * through loadIconAndLabel. The resulting messages update row titles and icons through handler,
 * while paused, set under iconQueue's lock, stops the thread. A popup menu links to the system
 * battery, application and power saving settings.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class PowerUsageSummary extends PreferenceFragment implements Runnable{
    /**
     * Entries with usage below 1 get no row, but their usage still counts in totalUsage and
     * maxUsageValue.
     */
    private static final int MIN_POWER_THRESHOLD = 1;
    /**
     * The limit is checked after each add and includes the status row. Rows stop at 32 preferences
     * in all: the status row plus 31 gauges.
     */
    private static final int MAX_ITEMS_TO_LIST = 31;

    public static final int BLUETOOTH_GID = 2000;
	
	private LayoutInflater inflater;
	private View moreButton;
	private PopupWindow morePopup;

	/**
	 * This is the sum of usage over every row kept by loadUsageRecords, and it is the denominator
	 * for each row's share.
	 */
	private double totalUsage;
	private double cumulativeUsage;
	private double cumulativeCharge;
	private long totalTime;

	private PreferenceGroup appListGroup;
	private Preference batteryStatusPreference;
	
	private Thread iconLoaderThread;
	private boolean paused;
	
	private ViewGroup rootView;

	private final List<BatteryUsageEntry> usageList = new ArrayList<BatteryUsageEntry>();
	private final List<BatteryUsageEntry> ignoredList = new ArrayList<BatteryUsageEntry>();
	private final List<BatteryUsageEntry> pendingList = new ArrayList<BatteryUsageEntry>();

	private long timeBase = 0;

	/**
	 * Reset to 0 on each rebuild and then raised to the largest usage read. It scales each gauge
	 * relative to the top app.
	 */
	private double maxUsageValue = 1;

	/**
	 * Shared with every entry as its pendingIcons list. It also serves as the lock for paused and
	 * for starting and stopping iconLoaderThread.
	 */
	private ArrayList<BatteryUsageEntry> iconQueue = new ArrayList<BatteryUsageEntry>();

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd");
	
	/**
	 * A Handler made with no arguments binds to the looper of the thread that constructs the
	 * fragment. A what-1 message carries an entry, and its row is found by the uid key set in
	 * rebuildUsageList. Entries with no listed row, such as those under the threshold or past the
	 * limit, find null and are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				BatteryUsageEntry ent = (BatteryUsageEntry) msg.obj;
				PowerGaugePreference pref = (PowerGaugePreference) findPreference(Integer
						.toString(ent.uidInfo.getUid()));
				if (pref != null) {
					pref.setIcon(ent.icon);
					pref.setTitle(ent.label);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must contain an "app_list" group with a "battery_status" child, or the following
		// lines fail.
		addPreferencesFromResource(R.xml.power_usage_summary);
	
		appListGroup = (PreferenceGroup) findPreference("app_list");
		batteryStatusPreference = appListGroup.findPreference("battery_status");
		
		String description = getResources().getString(R.string.battery_settings_description);
		batteryStatusPreference.setTitle(description);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // The container is ignored. The layout needs android.R.id.list for the PreferenceFragment,
        // plus the more-button views that onActivityCreated looks up.
        View rootView = inflater.inflate(R.layout.battery_setting, null);
        
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        rootView = (ViewGroup)getView();
        
        moreButton = rootView.findViewById(R.id.homewidget_search_webview_more);
        
        // Each click builds a new popup and replaces morePopup, so dismissMorePopupWindow only
        // reaches the most recent one.
        rootView.findViewById(R.id.homewidget_search_webview_more_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View layout = inflater.inflate(R.layout.battery_setting_more_popup, null);
                int width = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_more_popup_width);
                morePopup = new PopupWindow(getActivity());
                morePopup.setContentView(layout);
                morePopup.setWidth(width);
                morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setFocusable(true);
                // A non-null background lets the focusable popup close when the user touches
                // outside it.
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                           
                layout.findViewById(R.id.battery_setting_more_popup_battery_setting).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        startActivity(intent);
                    }
                });
                
                layout.findViewById(R.id.battery_setting_more_popup_app_manage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                });
                
                View powerSaveLayout = layout.findViewById(R.id.battery_setting_more_popup_power_saving);
                // Settings.ACTION_BATTERY_SAVER_SETTINGS exists from API 22, so the power saving
                // entry is hidden on older releases.
                if (Build.VERSION.SDK_INT >= 22) {
                    powerSaveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Build.VERSION.SDK_INT >= 22) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                                    // If no activity handles the standard action, an explicit
                                    // vendor component is tried. Any other failure is dropped
                                    // silently.
                                    startActivity(intent);
                                 } catch (ActivityNotFoundException e) {
                                     // Fall back to the vendor battery screen
                                     try{
                                         Intent intent = new Intent();
                                         intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                                         startActivity(intent); 
                                     } catch (Exception e1) {
                                         
                                     }
                                 } catch (Exception e) { 
                                     
                                }
                            }
                        }
                    });
                } else {
                    powerSaveLayout.setVisibility(View.GONE);
                }
                
                  int[] arrayOfInt = new int[2];
                  // The anchor's y position on screen becomes the offset from the top, so the
                  // popup opens at the right edge, level with the button.
                  v.getLocationOnScreen(arrayOfInt);
                  int systemTop = arrayOfInt[1];
                  
                  morePopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT , 0, systemTop);
                  
            }
        });
        
	}

	@Override
	public void onResume() {
		super.onResume();

		paused = false;
		
		// The list is rebuilt on each resume so that new records and changed exclusions show up.
		rebuildUsageList();

		HashMap<String, String> map = new HashMap<String, String>();
        map.put("Battery Manager", "BtrMngr unused apps page view");
        // The total counts every loaded entry, including those with no row because they fall below
        // the threshold or past the limit.
        map.put("BtrMngr unused apps total", String.valueOf(usageList.size()));
        AppEventTracker.logEvent(getActivity(), "Battery Manager", map);
	}

	@Override
	public void onPause() {
		// Setting paused under the queue lock means the loader sees it on its next check and
		// exits. Removing pending what-1 messages stops label updates from reaching rows after
		// pause.
		synchronized (iconQueue) {
			paused = true;
		}

		handler.removeMessages(1);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean returnValue;

		// Only gauge rows open the system app details screen, using the package whose icon
		// loadIconAndLabel picked. Other rows return false without calling the superclass.
		if (preference instanceof PowerGaugePreference) {
			PowerGaugePreference pgp = (PowerGaugePreference) preference;
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + pgp.getUsageEntry().iconPackage));

			startActivity(intent);

			returnValue = super.onPreferenceTreeClick(preferenceScreen, preference);
		} else {
			returnValue = false;
		}

		return returnValue;
	}

	private void addEmptyPlaceholder() {
		Preference empty = new PowerEmptyListPreference(getActivity());
		// An order of -1 puts the placeholder right after the status row, which has order -2.
		empty.setOrder(-1);
		appListGroup.addPreference(empty);
	}

	private void rebuildUsageList() {
		resetStats();
		
		maxUsageValue = 0;
		totalUsage = 0;
		cumulativeUsage = 0;
		cumulativeCharge = 0;
		totalTime = 0;
		
		// removeAll also removes the status row, which is why it is added back with order -2 so it
		// stays first.
		appListGroup.removeAll();
		usageList.clear();
		ignoredList.clear();
		pendingList.clear();

		// With ordering-as-added off, rows are placed by their explicit orders rather than by
		// insertion.
		appListGroup.setOrderingAsAdded(false);
		
		batteryStatusPreference.setOrder(-2);
		appListGroup.addPreference(batteryStatusPreference);
		
		loadUsageRecords();
		
		updateStats();

		if (usageList.size() == 0) {
			addEmptyPlaceholder();
		} else {
			// Sorts by descending usage through BatteryUsageEntry.compareTo.
			Collections.sort(usageList);

			for (BatteryUsageEntry battUsageEntry : usageList) {
				if (battUsageEntry.getUsage() < MIN_POWER_THRESHOLD) {
					continue;
				}
				
				// Example: usages 50, 30 and 20 give totalUsage 100 and maxUsageValue 50. The 30
				// entry gets percentOfTotal 30 and percentOfGraph 60.
				double percentOfTotal = ((battUsageEntry.getUsage() / totalUsage) * 100);
				PowerGaugePreference pref = new PowerGaugePreference(getActivity(), battUsageEntry.getIcon(), battUsageEntry);
				double percentOfGraph = ((battUsageEntry.getUsage() * 100) / maxUsageValue);
				battUsageEntry.percent = percentOfTotal;
				pref.setTitle(battUsageEntry.label);
				// Higher usage gives a lower order, so rows appear in descending usage. The cast
				// truncates, so 30.7 yields Integer.MAX_VALUE - 30.
				pref.setOrder(Integer.MAX_VALUE - (int) battUsageEntry.getUsage());
				pref.setPercent(percentOfGraph, percentOfTotal);
				
				if (battUsageEntry.uidInfo != null) {
					// The uid key is how the handler finds this row when its label arrives.
					// Entries without uid info get no key.
					pref.setKey(Integer.toString(battUsageEntry.uidInfo.getUid()));
				}

				appListGroup.addPreference(pref);

				if (appListGroup.getPreferenceCount() > MAX_ITEMS_TO_LIST) {
					break;
				}
			}
			
			// The loader starts only when none is running. A running loader keeps taking entries
			// until the queue is empty, so it also handles ones queued by this rebuild.
			synchronized (iconQueue) {
				if (!iconQueue.isEmpty()) {
					if (iconLoaderThread == null) {
						iconLoaderThread = new Thread(this, "BatteryUsage Icon Loader");
						iconLoaderThread.setPriority(Thread.MIN_PRIORITY);
						iconLoaderThread.start();
					}
					iconQueue.notify();
				}
			}
		}
	}

	private void loadUsageRecords() {
		double maxPower;

		maxPower = getBaseUsage();

		
		// The cursor must provide uid, package, last_date and usage_sum columns. A missing one
		// makes getColumnIndex return -1 and the read throw, which the catch below handles.
		Cursor c = BatteryUsageDatabase.getInstance(getActivity()).selectRecords();
		
		if(c != null) {
			ArrayList<String> list = BatteryUsageDatabase.getInstance(getActivity()).getRecentAppPackages(getActivity());
			
			if(list != null) {
				// The sort is required for the binarySearch below. Packages on this recent list
				// are skipped.
				Collections.sort(list);
			}
			
			try {
				while(c.moveToNext()) {
	        		AppUid uidInfo = new AppUid(c.getInt(c.getColumnIndex("uid")));
	        		String packageName = c.getString(c.getColumnIndex("package"));
	        		
					// Skip excluded packages
	        		if(BatteryChargeManageService.excludedPackages.contains(packageName))
	        			continue;
	        		
	        		if(list != null) {
	        			if(Collections.binarySearch(list, packageName) >= 0) {
	        				continue;
	        			}
	        		}
	        		
	        		long date = c.getLong(c.getColumnIndex("last_date"));
	        		double usage = c.getInt(c.getColumnIndex("usage_sum"));
	    			
	    			// Zero-usage rows become entries only for uid 0. Every non-skipped row still
	    			// goes through the max and total updates.
	    			if(usage != 0 || uidInfo.getUid() == 0) {
						// Passing the package name with icon id 0 makes the constructor call
						// bindUid. Uids that have packages are queued into iconQueue for the
						// loader.
						BatteryUsageEntry batEntry = new BatteryUsageEntry(getActivity(), iconQueue, handler,
		        				packageName, PowerUsageDetail.UsageType.APP, 0, uidInfo, new double[] { usage }, date);
						
						batEntry.cpuTime = 0;
						batEntry.wifiTime = 0;
				        batEntry.gpsTime = 0;
				        batEntry.audioTime = 0;
	
				        usageList.add(batEntry);
	        		
						if(uidInfo.getUid() == 0) {
						}
	    			}
					
		            if (usage > maxUsageValue) {
		                maxUsageValue = usage;
		            }

		            totalUsage += usage;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				return;
			} finally {
				c.close();
			}
		}
	}

	private double getBaseUsage() {
		double power;
		
		power = 0.0;
		
		return power;
	}
	
	private void resetStats() {
    }
	
	private void updateStats() {
    }

	/**
	 * Each pass takes one entry under the lock and loads it outside the lock, so onPause and
	 * rebuildUsageList are never blocked by PackageManager calls. When the queue empties or paused
	 * is set, iconLoaderThread is cleared under the same lock so the next rebuild can start a
	 * fresh thread. Entries still queued at pause wait for that thread.
	 */
	public void run() {
		for (;;) {
			BatteryUsageEntry batEntry;
			synchronized (iconQueue) {
				if (iconQueue.isEmpty() || paused) {
					iconLoaderThread = null;
					break;
				}
				batEntry = iconQueue.remove(0);
			}

			batEntry.loadIconAndLabel();
		}
	}

	/**
	 * Closes the most recent popup, if any, printing rather than rethrowing any failure, and
	 * always drops the reference.
	 */
	public void dismissMorePopupWindow() {
	    if (morePopup != null) {
	        try
	        {
	            morePopup.dismiss();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	        morePopup = null;
	    }
	}
}
