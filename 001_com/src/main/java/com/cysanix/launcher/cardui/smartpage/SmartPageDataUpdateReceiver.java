/*
 * Carries the update service's result back to a SmartPageController: a success code triggers
 * loadContentData(false), and any other code is ignored. clear cuts the link to the controller.
 * Because clear takes the write lock and delivery holds the read lock, clear waits for a delivery
 * in progress, and no later result reaches the controller.
 */
package com.cysanix.launcher.cardui.smartpage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("ParcelCreator")
public class SmartPageDataUpdateReceiver extends ResultReceiver {
    private SmartPageController mSmartPageController;
    private final ReentrantReadWriteLock mLock;

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public SmartPageDataUpdateReceiver(Handler handler) {
        // With no controller, every result is ignored.
        this(handler, null);
    }

    public SmartPageDataUpdateReceiver(Handler handler, SmartPageController smartPageController) {
        super(handler);
        mSmartPageController = smartPageController;
        mLock = new ReentrantReadWriteLock();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Only UPDATE_SUCCESS acts; the bundle is never read.
        if (resultCode == SmartPageDataUpdateService.UPDATE_SUCCESS) {
            Lock lock = mLock.readLock();
            try {
                lock.lock();
                if (mSmartPageController != null) {
                    mSmartPageController.loadContentData(false);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public void clear() {
        Lock lock = mLock.writeLock();
        try {
            lock.lock();
            mSmartPageController = null;
        } finally {
            lock.unlock();
        }
    }

}
