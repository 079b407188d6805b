/*
 * Decides whether to show a "new" badge for the store activity and announces it through a
 * package-local broadcast. Lifecycle calls drive updateStatus, either at once on resume or 3
 * seconds after pause. If no server check has succeeded within the last 23 hours, updateStatus
 * fetches the latest update date through MarketInfoTask; otherwise it compares stored values.
 * Three shared-preference timestamps hold the state: the last check time, the latest remote update
 * date, and the update date seen when the store was last launched. The static onStoreLaunch
 * equalizes the last two, which clears the badge on the next update.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cysanix.launcher.usersettings.MarketInfoTask;
import com.cysanix.launcher.usersettings.TaskCallback;
import com.cysanix.store.StoreMainActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class StoreUpdateChecker {
	
	public static final String SP_LAST_REMOTE_UPDATE_TIME_KEY = "lastRemoteUpdateTime";
	public static final String SP_LAST_UPDATE_TIME_STORE_LAUNCH_WITH_KEY = "lastUpdateStoreLaunchWith";	
	public static final String SP_LAST_CHECK_TIME_KEY = "lastCheckTime";

	private Context context;
	private int requestType;
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the checker,
	 * and statusRunnable runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable statusRunnable = new Runnable() {

		@Override
		public void run() {
			updateStatus();
		}
	};
	
	public StoreUpdateChecker(Context context, int requestType) {
		this.context = context;
		this.requestType = requestType;
	}
	
	private static SharedPreferences getPreferences(Context context) {
		// MODE_MULTI_PROCESS lets onStoreLaunch writes from the store's process be reread here.
		return context.getSharedPreferences("StoreUpdateChecker", Context.MODE_MULTI_PROCESS);
	}
	
	public void onLauncherResume() {
		Log.d("StoreUpdateChecker", "onLauncherResume() called");
		// Removes any pending delayed run first, so a quick pause and resume does not trigger a
		// second update.
		handler.removeCallbacks(statusRunnable);
		updateStatus();
	}

	public void onLauncherPause() {
		Log.d("StoreUpdateChecker", "onLauncherPause() called");
		handler.removeCallbacks(statusRunnable);
		// The delayed run lets a store launch that happens while the launcher is paused record
		// itself before the badge is recomputed.
		handler.postDelayed(statusRunnable, 3000);
	}
	
	public void onLauncherDestory() {
		Log.d("StoreUpdateChecker", "onLauncherPause() called");
		handler.removeCallbacks(statusRunnable);
	}
	
	public void updateStatus() {
		Log.d("StoreUpdateChecker", "updateStatus() called");
		
		SharedPreferences sp = getPreferences(context);
		long curTime = SystemClock.elapsedRealtime();
		// A value of 0 means no successful check has been stored, and that forces a server
		// request.
		long lastCheckTime = sp.getLong(SP_LAST_CHECK_TIME_KEY, 0);
		
		// elapsedRealtime restarts from zero at boot, so a current value below the stored one means
		// the device restarted and the stored time is no longer comparable; that alone forces a
		// server check.
		boolean rebooted = curTime < lastCheckTime;
		// 23 hours is 82,800,000 ms; for example, a last check at 10,000,000 ms and a current time
		// of 50,000,000 ms fall within the interval and skip the server.
		boolean intervalElapsed = curTime > lastCheckTime + 23 * 60 * 60 * 1000; // 23 hours
		boolean isCheckNeeded = lastCheckTime == 0 || rebooted || intervalElapsed;
		Log.d("StoreUpdateChecker", "curTime:" + curTime + ", lastCheckTime:" + lastCheckTime
				+ ", rebooted:" + rebooted + ", intervalElapsed:" + intervalElapsed
				+ ", isCheckNeeded:" + isCheckNeeded);
		
		if (isCheckNeeded) {
			connectRemoteServer();
		} else {
			// 마지막 체크 후 23시간이 지나지 않았으면 store 실행 여부에 따라 뱃지를 보여준다.
			long lastRemoteUpdateTime = sp.getLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, 0);
			long lastUpdateTimeStoreLaunchWith = sp.getLong(SP_LAST_UPDATE_TIME_STORE_LAUNCH_WITH_KEY, 0);
			// Any difference, including a store launch that never happened while a remote date
			// exists, shows the badge.
			boolean needToShowNewBadge = lastRemoteUpdateTime != lastUpdateTimeStoreLaunchWith;
			
			Log.d("StoreUpdateChecker", "isCheckNeeded:false. lastRemoteUpdateTime:" + lastRemoteUpdateTime
					+ ", lastUpdateStoreLaunchWith:" + lastUpdateTimeStoreLaunchWith
					+ ", needToShowNewBadge:" + needToShowNewBadge);
			
			sendBadgeBroadcast(needToShowNewBadge);
		}
	}
	
	private TaskCallback<HashMap<String, String>> taskCallback = new TaskCallback<HashMap<String, String>>() {
		
		@Override
		public void onTaskComplete(HashMap<String, String> result, Object tag) {
			Log.d("StoreUpdateChecker", "onTaskComplete() called");
			
			// A null result, or any result code other than "1", changes no stored state and sends
			// no broadcast.
			if (result == null) {
				return;
			}
			
			String resultCode = result.get("resultCode");			
			Log.d("StoreUpdateChecker", "resultCode : " + resultCode);
			
			if (!"1".equals(resultCode)) {
				return;	
			}
			
			String updateDateStr = result.get("updateDate");			
			SharedPreferences sp = getPreferences(context);
			SharedPreferences.Editor spEdit = sp.edit();
			
			try {				
				// Written before the date is parsed, so a malformed date still counts as a check
				// and postpones the next request by 23 hours; the finally block commits it.
				spEdit.putLong(SP_LAST_CHECK_TIME_KEY, SystemClock.elapsedRealtime());
				
				long updateDate = Long.valueOf(updateDateStr);
				// The long value is formatted as epoch milliseconds and used only for the log
				// line.
				String updateDateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(updateDate);
				long lastUpdateDate = sp.getLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, 0);
				
				boolean newUpdateFound = updateDate > lastUpdateDate; // 새로운 업데이트 있으면 항상 뱃지 보여줌
				Log.d("StoreUpdateChecker", "updateDate : " + updateDateStr + "(" + updateDateTimeStr + ")" + ", last:" + lastUpdateDate);				
				Log.d("StoreUpdateChecker", "newUpdateFound : " + newUpdateFound);
				
				if (newUpdateFound) {
					// The stored remote date now differs from the store-launch date, so later
					// updateStatus calls keep showing the badge until onStoreLaunch runs.
					spEdit.putLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, updateDate);
					sendBadgeBroadcast(true);
				} else { // 신규 업데이트 없음 -> store 실행 여부에 따라 뱃지 유무 결정
					long lastUpdateTimeStoreLaunchWith = sp.getLong(SP_LAST_UPDATE_TIME_STORE_LAUNCH_WITH_KEY, 0);
					// This compares against the previously stored remote date, which matches the
					// fetched one or is newer than it.
					boolean needToShowNewBadge = lastUpdateTimeStoreLaunchWith != lastUpdateDate;
					sendBadgeBroadcast(needToShowNewBadge);
				}
			} catch (NumberFormatException e) {
				Log.e("StoreUpdateChecker", "wrong updateDate value:" + updateDateStr, e);
			} finally {
				spEdit.commit();
			}
		}
	};

	private void connectRemoteServer() {
		Log.d("StoreUpdateChecker", "connectRemoteServer() called");

		String url = Utilities.getServerDomain(context) + "/phase15/themeShop/getLatestUpdateDate";		
		// The result arrives asynchronously through taskCallback.
		new MarketInfoTask(requestType, taskCallback).execute(url);
	}
	
	private void sendBadgeBroadcast(boolean needToShowNewBadge) {
		Intent badge = new Intent("SKPLAUNCHER_BADGE_COUNT_CHANGED");
		badge.putExtra("badge_packageName", context.getPackageName());
		badge.putExtra("badge_className", StoreMainActivity.class.getName());
		// The count is 1000 when a badge is needed and 0 to clear it.
		badge.putExtra("badge_count", needToShowNewBadge ? 1000 : 0);
		// Setting the package limits delivery to receivers inside this app.
		badge.setPackage(context.getPackageName());
		context.sendBroadcast(badge);
	}

	/*
	 * (1) store가 실행될때 lastUpdateStoreLaunchWith을 현재 lastRemoteUpdateTime값과 같게한다.
	 * => (2) store가 실행중일때는 뱃지가 뜨지 않게 하기 위해 statusRunnable가 실행될때를 check한 후 뱃지 제거한다. 
	 */
	public static void onStoreLaunch(Context context) {
		Log.d("StoreUpdateChecker", "onStoreLaunch() called");
		
		SharedPreferences sp = getPreferences(context);
		long lastRemoteUpdateTime = sp.getLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, 0);
		long lastUpdateTimeStoreLaunchWith = sp.getLong(SP_LAST_UPDATE_TIME_STORE_LAUNCH_WITH_KEY, 0);
		
		// If the dates already match, the store launch has nothing new to acknowledge, and the
		// write is skipped.
		if (lastRemoteUpdateTime == lastUpdateTimeStoreLaunchWith) {
			return;
		}
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(SP_LAST_UPDATE_TIME_STORE_LAUNCH_WITH_KEY, lastRemoteUpdateTime);
		editor.commit();
	}
}
