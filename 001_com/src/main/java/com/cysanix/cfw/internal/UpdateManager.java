/*
 * Runs each registered listener periodically on the handler's thread. Every listener gets its own
 * TimerTask on one shared Timer. The task posts a message carrying the listener to mHandler, and
 * handleMessage calls onUpdate. The listener-to-task map, guarded by synchronizing on itself, lets
 * add skip listeners already present and lets remove cancel the right task. The manager is a
 * lazily created singleton.
 */
package com.cysanix.cfw.internal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cysanix.cfw.IManager;
import com.cysanix.cfw.IUpdateManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager implements IManager, IUpdateManager {
    // Constants
    private static final String TAG = "UpdateManager";


    // Members
    private static UpdateManager sInstance = null;

    /**
     * Holds each listener at most once, so a second add with the same listener is ignored even if
     * its delay or period differs.
     */
    private HashMap<UpdateListener, TimerTask> mUpdateListeners;
    private Timer mTimer;
    private Handler mHandler;


    // Constructor
    private UpdateManager() {
        mUpdateListeners = new HashMap<>();
        mTimer = new Timer();
        // The no-argument Handler binds to the Looper of the thread running this constructor,
        // which is the thread that first calls getInstance. onUpdate runs on that thread, so it
        // must have a Looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                assert (aMsg.obj instanceof UpdateListener);
                // Exceptions from onUpdate are logged so that one failing listener does not escape
                // handleMessage.
                try {
                    UpdateListener listener = (UpdateListener) aMsg.obj;
                    listener.onUpdate();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
    }


    public synchronized static UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();

        }
        return sInstance;
    }

    /**
     * Register UpdateListener.
     *
     * @param aUpdateListener listener called on the main thread
     * @param aDelay delay before the first update in milliseconds
     * @param aPeriod time between updates in milliseconds
     */
    @Override
    public void addUpdateListener(final UpdateListener aUpdateListener, long aDelay, long aPeriod) {
        try {

            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // This runs on the Timer thread, and posting to mHandler moves the callback to
                    // the handler's thread.
                    Message msg = mHandler.obtainMessage(0, aUpdateListener);
                    mHandler.sendMessage(msg);

                }
            };
            synchronized (mUpdateListeners) {
                if (mUpdateListeners.containsKey(aUpdateListener) == false) {
                    // Timer.schedule throws on a negative delay or a non-positive period, and the
                    // catch below logs it. Because put comes after the schedule call, a failed
                    // schedule leaves no map entry.
                    mTimer.schedule(task, aDelay, aPeriod);
                    mUpdateListeners.put(aUpdateListener, task);
                    Log.d(TAG, "registerListener()");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void removeUpdateListener(UpdateListener aUpdateListener) {
        synchronized (mUpdateListeners) {
            if (mUpdateListeners.containsKey(aUpdateListener)) {
                TimerTask task = mUpdateListeners.get(aUpdateListener);
                // cancel stops future runs, but a message already posted to mHandler can still
                // deliver one more onUpdate.
                task.cancel();
                mUpdateListeners.remove(aUpdateListener);
            }
        }
    }

}
