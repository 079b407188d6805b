/*
 * Holds the app's installed version and the latest version reported by the server in one
 * process-wide instance; initialize must create it before getInstance is used.
 * checkRemoteRecentVersion starts a MarketInfoTask whose callback records the remote version name
 * and code, then notifies listeners. Listeners are held through weak references, so registering
 * one does not keep it alive. isNewVersionAvailable compares version codes, and getDownloadUrl
 * picks a store link by market type.
 */
package com.cysanix.launcher.usersettings;

import android.app.Application;
import android.util.SparseArray;

import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class VersionChecker {

	public static final String CHECK_URL = "/version/getLauncherVersion";

	/**
	 * Store links keyed by market type. Entry 0 is the fallback in getDownloadUrl, and initialize
	 * rewrites it with the running package name.
	 */
	private static SparseArray<String> downloadUrls = null;
	private String currentVersion;
	private int currentVersionCode;
	private String recentVersion;
	/**
	 * -1 until a check parses a code, so isNewVersionAvailable is false before then, since
	 * installed version codes are positive.
	 */
	private int recentVersionCode = -1;
	private String packageName;
	private int marketType;

	private static VersionChecker instance = null;

	static {
		downloadUrls = new SparseArray<String>();
		downloadUrls.put(0, "market://details?id=com.cysanix.launcher");
		downloadUrls.put(1, "tstore://PRODUCT_VIEW/0000400599/0");
		downloadUrls.put(2, "http://www.wandoujia.com/apps/com.cysanix.launcher");
	}

	private ArrayList<WeakReference<OnVersionCheckCompleteListener>> listeners = new ArrayList<WeakReference<OnVersionCheckCompleteListener>>();

	public static interface OnVersionCheckCompleteListener {

		/**
		 * VersionCheck 작업이 완료되면 호출됨.
		 */
		public void onVersionCheckComplete();
	}

	/**
	 * Throws instead of creating lazily, because creation needs the Application and the market
	 * type.
	 */
	public static VersionChecker getInstance() {
		if (instance != null)
			return instance;
		throw new RuntimeException(
				"LauncherVersion.initialize() must be called from Application.onCreate()");
	}

	public static void initialize(Application application, int marketType) {
		// A null application returns quietly; if no instance existed yet, getInstance throws
		// later.
		if (application == null)
			return;
		String packageName = application.getPackageName();
		instance = new VersionChecker(Utilities.getVersionName(application),
				Utilities.getVersionCode(application), packageName, marketType);
		downloadUrls.put(0, "market://details?id=" + packageName);
	}

	private VersionChecker(String versionName, int versionCode,
			String packageName, int marketType) {
		this.currentVersion = versionName;
		this.currentVersionCode = versionCode;
		this.packageName = packageName;
		// Until a check succeeds, the recent version name equals the installed one.
		this.recentVersion = currentVersion;
		this.marketType = marketType;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public int getCurrentVersionCode() {
		return currentVersionCode;
	}

	public String getRecentVersion() {
		return recentVersion;
	}

	public int getRecentVersionCode() {
		return recentVersionCode;
	}

	public boolean isNewVersionAvailable() {
		return recentVersionCode > currentVersionCode;
	}

	public void checkRemoteRecentVersion(String domain) {
		// The task is built from the package name and market type, and the given domain is passed
		// as the request URL.
		new MarketInfoTask(packageName, marketType, checkCallback)
				.execute(new String[] { domain });
	}

	private TaskCallback<HashMap<String, String>> checkCallback = new TaskCallback<HashMap<String, String>>() {
		@Override
		public void onTaskComplete(HashMap<String, String> result, Object arg) {
			// A null result leaves both recent values unchanged and notifies no one.
			if (result != null) {
				recentVersion = result.get("launcherVersionName");
				try {
					// A missing or non-numeric code keeps the previous code, while recentVersion
					// has already been overwritten, possibly with null.
					recentVersionCode = Integer.parseInt(result.get("launcherVersion"));
				} catch (Exception e) {
					LauncherLog.warn("LauncherVersion", "Failed to get market launcher version code key", e);
				}
				String url = result.get("marketUrl");
				notifyVersionCheckListeners();
			}
		}
	};

	protected void notifyVersionCheckListeners() {
		// Iterates over a copy, so a listener may add or remove listeners inside its callback
		// without disturbing the loop.
		ArrayList<WeakReference<OnVersionCheckCompleteListener>> temp = (ArrayList<WeakReference<OnVersionCheckCompleteListener>>) listeners
				.clone();
		for (WeakReference<OnVersionCheckCompleteListener> ref : temp) {
			OnVersionCheckCompleteListener l = ref.get();
			if (l != null) {
				l.onVersionCheckComplete();
			}
		}
		removeDeadListeners();
	}

	private void removeDeadListeners() {
		// Walks backwards so removing index i does not shift entries not yet visited.
		for (int i = listeners.size() - 1; i >= 0; --i) {
			if (listeners.get(i).get() == null) {
				listeners.remove(i);
			}
		}
	}

	/**
	 * 리스너를 등록한다.
	 * 
	 * @param l
	 *            등록할 리스너
	 */
	public void addOnVersionCheckCompleteListener(
			OnVersionCheckCompleteListener l) {
		// There is no duplicate check: adding the same listener twice makes it run twice per
		// notification.
		listeners.add(new WeakReference<VersionChecker.OnVersionCheckCompleteListener>(
				l));
	}

	/**
	 * 리스너를 제거한다.
	 * 
	 * @param l
	 *            등록한 리스너
	 */
	public void removeOnVersionCheckCompleteListener(
			OnVersionCheckCompleteListener l) {
		for (int i = listeners.size() - 1; i >= 0; --i) {
			// Matches by identity and removes every entry for that listener, not just the first.
			if (listeners.get(i).get() == l)
				listeners.remove(i);
		}
		removeDeadListeners();
	}

	public String getDownloadUrl() {
		// Falls back to entry 0 when the market type has no link; e.g. type 1 returns entry 1,
		// while an unlisted type such as 7 returns entry 0.
		String result = downloadUrls.get(marketType, null);
		return result != null ? result : downloadUrls.get(0, null);
	}
}
