/*
 * Drives the animation loop for one Updater. It runs preUpdate, update and postUpdate on a Handler
 * every mInterval milliseconds while the registered UpdateTokens report at least one running
 * animation. Tokens add their counts on registration and report changes through onChange; the loop
 * starts when the total goes from zero to positive and stops when it returns to zero. While
 * running, battery saving lengthens the interval by 3 ms each timeout, up to five steps. The
 * timeout is 15 s below half battery and 30 s otherwise, and resetBatteryMode restores the base
 * rate.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

import java.util.ArrayList;

public final class UpdateProxy {
	
	private static final int BATTERY_SAVE_MODE_NONE = 0;
	private static final int BATTERY_SAVE_MODE_MAX = 5;
	/**
	 * Frame interval in milliseconds at mode 0; mode 5 gives 45.
	 */
	private static final int DEFAULT_UPDATE_INTERVAL = 30;
	private static final int DEFAULT_BATTERY_SAVE_TIMEOUT = 30000;
	
	private static UpdateProxy sInstance = null;
	
	private int mBatterySaveMode = BATTERY_SAVE_MODE_NONE;
	private int mBatterySaveTimeout = DEFAULT_BATTERY_SAVE_TIMEOUT;
	private Context mContext;
	private UpdateRunnable mUpdateRunnable = new UpdateRunnable();
	private BroadcastReceiver mBatteryLevelReceiver;
	private BatterySaveRunnable mBatterySaveRunnable;
	private int mInterval = DEFAULT_UPDATE_INTERVAL;
	private Handler mHandler = new Handler();
	private int mAnimationCount = 0;
	private Updater mUpdater = null;
	private ArrayList<UpdateToken> mUpdateTokenList = new ArrayList<UpdateToken>();
	
	/**
	 * Passing a different Updater recycles the current proxy, which stops its loop and receiver,
	 * and replaces it with a new one.
	 */
	public static synchronized UpdateProxy getInstance(Updater updater) {
		if (sInstance == null) {
			sInstance = new UpdateProxy();
			sInstance.mUpdater = updater;
			sInstance.mContext = updater.getContext();
		} else if (sInstance.mUpdater != updater) {
			sInstance.recycle();
			sInstance = new UpdateProxy();
			sInstance.mUpdater = updater;
			sInstance.mContext = updater.getContext();
		}
		return sInstance;
	}
	
	public void recycle() {
		mUpdateTokenList.clear();
		// Loop callbacks can only be pending while the count is positive.
		if (mAnimationCount > 0) {
			mHandler.removeCallbacks(mUpdateRunnable);
		}
		stopBatterySave();
		mAnimationCount = 0;
		mUpdater = null;
		mContext = null;
	}
	
	public void registerUpdateToken(UpdateToken token) {
		// Duplicate tokens are ignored. The token keeps a reference to the proxy so its later
		// count changes call onChange.
		if (token != null && !mUpdateTokenList.contains(token)) {
			mUpdateTokenList.add(token);
			token.mUpdateProxy = this;
			int previousAnimationCount = mAnimationCount;
			mAnimationCount += token.mAnimationCount;
			// Only the zero-to-positive transition posts the runnable, so a single loop runs.
			if (previousAnimationCount == 0 && mAnimationCount > 0) {
				DebugInfo.logUpdater("[registerUpdateToken]start("+mAnimationCount+")");
				mHandler.post(mUpdateRunnable);
				startBatterySave();
			}
		}
	}
	
	public void unregisterUpdateToken(UpdateToken token) {
		if (token != null && mUpdateTokenList.contains(token)) {
			mUpdateTokenList.remove(token);
			token.mUpdateProxy = null;
			int previousAnimationCount = mAnimationCount;
			mAnimationCount -= token.mAnimationCount;
			if (previousAnimationCount > 0 && mAnimationCount == 0) {
				DebugInfo.logUpdater("[unregisterUpdateToken]stop");
				mHandler.removeCallbacks(mUpdateRunnable);
				stopBatterySave();
			}
		}
	}
	
	/**
	 * Replaces the token's old count with its current one in the total. For example, a total of 3
	 * with a token going from 1 to 2 becomes 3 - 1 + 2 = 4, with no start or stop. On stopping,
	 * invalidate draws one last frame.
	 */
	public void onChange(UpdateToken caller, int previousAnimationCount) {
		if (caller != null && mUpdateTokenList.contains(caller)) {
			int previousTotalCount = mAnimationCount;
			mAnimationCount -= previousAnimationCount;
			mAnimationCount += caller.mAnimationCount;
			if (previousTotalCount == 0 && mAnimationCount > 0) {
				DebugInfo.logUpdater("[onChange]start("+mAnimationCount+")");
				mHandler.removeCallbacks(mUpdateRunnable);
				mHandler.post(mUpdateRunnable);
				startBatterySave();
			} else if (previousTotalCount > 0 && mAnimationCount == 0) {
				DebugInfo.logUpdater("[onChange]stop");
				mHandler.removeCallbacks(mUpdateRunnable);
				stopBatterySave();
				invalidate();
			}
		}
	}
	
	/**
	 * Draws one frame synchronously, outside the loop.
	 */
	public void invalidate() {
		if (mUpdater != null) {
			mUpdater.preUpdate();
			mUpdater.update();
			mUpdater.postUpdate();
		}
	}
	
	public void resetBatteryMode() {
		// The mode reset is posted only if saving has begun, and the timeout countdown restarts
		// either way.
		if(mBatterySaveMode != BATTERY_SAVE_MODE_NONE) {
			mHandler.post(new ResetBatterySaveRunnable());
		}
		mHandler.removeCallbacks(mBatterySaveRunnable);
		mHandler.postDelayed(mBatterySaveRunnable, mBatterySaveTimeout);
	}
	
	public class ResetBatterySaveRunnable implements Runnable {

		@Override
		public void run() {
			mBatterySaveMode = BATTERY_SAVE_MODE_NONE;
			mInterval = (int)(mBatterySaveMode*3.0)+DEFAULT_UPDATE_INTERVAL;
		}
	}
	
	public class BatterySaveRunnable implements Runnable {

		@Override
		public void run() {
			if(mBatterySaveMode < BATTERY_SAVE_MODE_MAX) {
				mBatterySaveMode++;
				// For example, mode 2 gives 2 * 3 + 30 = 36 ms.
				mInterval = (int)(mBatterySaveMode*3.0)+DEFAULT_UPDATE_INTERVAL;
				DebugInfo.logUpdater("[Interval changed]Mode="+mBatterySaveMode+" Interval="+mInterval);
				// The runnable reschedules itself until the mode reaches 5; after that the
				// interval stays at 45 ms.
				mHandler.postDelayed(this, mBatterySaveTimeout);
			}
		}
	}
	
	private class BatteryChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				DebugInfo.logUpdater("[Battery level change]level="+level+" scale="+scale);
				if (level >= 0 && scale > 0) {
					// For example, level 40 of scale 100 is 40 percent, which gives a 15000 ms
					// timeout and a faster slow-down. Missing extras (-1) leave the timeout
					// unchanged.
					if ((level * 100) / scale < 50) {
						mBatterySaveTimeout = 15000;
					} else {
						mBatterySaveTimeout = 30000;
					}
				}
			}
		}
	}
	
	private void startBatterySave() {
		
		if (mBatteryLevelReceiver == null) {
			mBatteryLevelReceiver = new BatteryChangeBroadcastReceiver();
		} 
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after it registers.
		mContext.registerReceiver(mBatteryLevelReceiver, intentFilter);
		
		if(mBatterySaveRunnable == null) {
			mBatterySaveRunnable = new BatterySaveRunnable();
		}
		mHandler.postDelayed(mBatterySaveRunnable, mBatterySaveTimeout);
	}
	
	private void stopBatterySave() {
		if (mBatteryLevelReceiver != null) {
			mContext.unregisterReceiver(mBatteryLevelReceiver);
			// The field is nulled so a second stopBatterySave does not unregister the receiver
			// again.
			mBatteryLevelReceiver = null;
		}
		if(mBatterySaveRunnable != null) {
			mHandler.removeCallbacks(mBatterySaveRunnable);
		}
	}
	
	private class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			
			if (mUpdater != null) {
				mUpdater.preUpdate();
				mUpdater.update();
				mUpdater.postUpdate();
			}
			// The runnable reschedules itself every time; only removeCallbacks ends the loop.
			mHandler.postDelayed(this, mInterval);			
		}		
	}
}
