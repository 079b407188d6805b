/*
 * Caches one recommended content entry (title, package name, thumbnail URL and market URL) in a
 * shared preferences file and refreshes it from the server. The three-argument constructor reloads
 * the cached entry. getRecommendContents records the check time and starts a MarketInfoTask. Its
 * callback validates a new entry, stores it, resets both dismissal flags, and posts the outcome to
 * registered listeners through the given handler. isNeededCheck uses the theme apply time and the
 * last check time to decide whether fourteen days have passed.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendContentsChecker {

	/**
	 * Read by isTickerDismissed and isThemeSettingDismissed; every successful refresh resets both
	 * to false.
	 */
	public static final String PREF_TICKER_DISMISSED = "ticker.dismissed";
	public static final String PREF_THEMESETTING_DISMISSED = "theme.setting.dismissed";
	public static final String PREF_TITLE = "title";
	public static final String PREF_PACKAGENAME = "packageName";
	public static final String PREF_THUMBURL = "thumbUrl";
	public static final String PREF_MARKETURL = "marketUrl";
	/**
	 * Wall-clock milliseconds of the last request, written by getRecommendContents before the
	 * network call starts.
	 */
	public static final String PREF_CHECK_TIME = "check.time";
	
	private Context context;

	private boolean validContents;
	private String title;
	private String packageName;
	private String thumbUrl;
	private String marketUrl;
	
	private ArrayList<CheckCompleteListener> listeners;
	private int requestType;
	
	private Handler handler;

	/**
	 * Leaves the cached fields, request type and handler unset, so the getters return null and
	 * isValidContents is false; the preference-backed methods still work.
	 */
	public RecommendContentsChecker(Context context) {
		this.context = context;
	}

	public RecommendContentsChecker(Context context, int requestType, Handler handler) {
		this.context = context;
		this.requestType = requestType;
		this.handler = handler;

		SharedPreferences pref = getSharedPref(context);
		this.title = pref.getString(PREF_TITLE, null);
		this.packageName = pref.getString(PREF_PACKAGENAME, null);
		this.thumbUrl = pref.getString(PREF_THUMBURL, null);
		this.marketUrl = pref.getString(PREF_MARKETURL, null);

		// The thumbnail URL is optional; an entry is valid once title, package name and market URL
		// are all present.
		validContents = (title != null) && (packageName != null)
				&& (marketUrl != null);
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getThumbUrl() {
		return thumbUrl; 
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public boolean isValidContents() {
		return validContents;
	}

	/**
	 * MODE_MULTI_PROCESS makes a fresh getSharedPreferences call pick up changes written by
	 * another process, and each method here fetches the preferences again.
	 */
	public static SharedPreferences getSharedPref(Context context) {
		return context.getSharedPreferences("RecommendContentsChecker",
				Context.MODE_MULTI_PROCESS);
	}
	
	public void addCheckCompleteListener(CheckCompleteListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<RecommendContentsChecker.CheckCompleteListener>();
		}
		// Duplicates are ignored; the list is created lazily, so a remove before any add does
		// nothing.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeCheckCompleteListener(CheckCompleteListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	public boolean isTickerDismissed() {
		return getSharedPref(context).getBoolean(PREF_TICKER_DISMISSED, false);
	}

	public boolean isThemeSettingDismissed() {
		return getSharedPref(context).getBoolean(PREF_THEMESETTING_DISMISSED,
				false);
	}

	/**
	 * 테마 적용 시각 이후 14일이 지났으면 다시 확인이 필요하다.
	 */
	public boolean isNeededCheck() {
		// Fourteen days in milliseconds, 1,209,600,000, which still fits in an int, so the int
		// product does not overflow before widening to long.
		long threshold = 1000 * 60 * 60 * 24 * 14;

		long current = System.currentTimeMillis(); 
		LauncherApp.getInstance().getResourceManager();
		long applied = ResourceManager.getSharedPreferences(context).getLong("theme.applied_time", 0);
		// With no recorded theme apply time, a check is always due.
		if(applied == 0) {
			return true;
		}
		
		// If a check time exists, last becomes check minus applied, so the test reduces to current
		// minus check; e.g. applied on day 0, checked on day 10, now day 20 gives 20 - 0 - 10 = 10
		// days, not due. With no check recorded, it measures from the apply time.
		long last = getSharedPref(context).getLong(PREF_CHECK_TIME, 0);
		if(last != 0) {
			last -= applied;
		}
		
		return (current - applied - last) > threshold;
	}
	
	public void getRecommendContents() {
		android.content.SharedPreferences.Editor edit;
		
		// The time is saved before the request, so a failed request still postpones the next check
		// by fourteen days.
		edit = getSharedPref(context).edit();
		edit.putLong(PREF_CHECK_TIME, System.currentTimeMillis());
		edit.commit();
		
        String url = Utilities.getServerDomain(context) + "/contents/getRecommendContents";
        new MarketInfoTask(requestType, checkCallback).setLangParam(Utilities.getLanguage())
                .execute(new String[] { url });
	}
	
	/**
	 * Only resultCode "1" with title, package name and market URL all present overwrites the
	 * stored entry and the fields. A null result or any other outcome keeps the cached entry as it
	 * was.
	 */
	private TaskCallback<HashMap<String, String>> checkCallback = new TaskCallback<HashMap<String, String>>() {

		@Override
		public void onTaskComplete(HashMap<String, String> result, Object arg) {
			SharedPreferences.Editor edit;
			String resultTemp = null;
			String titleTemp = null;
			String packageNameTemp = null;
			String thumbUrlTemp = null;
			String marketUrlTemp = null;
			boolean isValidContents = false;
			try {
				if (result != null) {
					resultTemp = result.get("resultCode");

					if ("1".equals(resultTemp)) {
						// result : OK
						titleTemp = result.get("title");
						packageNameTemp = result.get("packageName");
						thumbUrlTemp = result.get("thumbUrl");
						marketUrlTemp = result.get("marketUrl");
						LauncherLog
								.debug("RecommendContentsChecker", "onTaskComplete result : title=" + titleTemp
										+ " packageName=" + packageNameTemp
										+ " marketUrl=" + marketUrlTemp);
						isValidContents = (titleTemp != null)
								&& (packageNameTemp != null)
								&& (marketUrlTemp != null);
						if (isValidContents) {
							// save data.
							edit = getSharedPref(context).edit();
							edit.putString(PREF_TITLE, titleTemp);
							edit.putString(PREF_PACKAGENAME, packageNameTemp);
							edit.putString(PREF_THUMBURL, thumbUrlTemp);
							edit.putString(PREF_MARKETURL, marketUrlTemp);
							edit.putBoolean(PREF_TICKER_DISMISSED, false);
							edit.putBoolean(PREF_THEMESETTING_DISMISSED, false);	
							edit.commit();
							
							// update value.
							title = titleTemp;
							packageName = packageNameTemp;
							thumbUrl = thumbUrlTemp;
							marketUrl = marketUrlTemp;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while reading or saving reports the refresh as invalid.
				isValidContents = false;
			}
			
			// Without a handler, listeners are never told. With one, they run on the handler's
			// thread; on failure they receive false plus whatever values were read, which may be
			// null.
			if(handler != null) {
				final boolean resultValid = isValidContents;
				final String resultTitle = titleTemp;
				final String resultPackageName = packageNameTemp;
				final String resultMarketUrl = marketUrlTemp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(listeners != null && listeners.size() > 0) {
							for(CheckCompleteListener listener : listeners) {
								listener.onComplete(resultValid, resultTitle, resultPackageName, resultMarketUrl);
							}
						}
					}
				});
			}
		}
	};
	
	public interface CheckCompleteListener {
		public void onComplete(boolean valid, String title, String packageName, String marketUrl);
	}
}
