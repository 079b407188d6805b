package com.cysanix.launcher.cardui.smartpage.popup;

import android.app.Dialog;

import java.util.LinkedList;

/**
 * Popups of the card page that wait to be shown one after another; leaving the page drops the
 * ones still waiting.
 */
public class PopupQueue {
    private static PopupQueue sInstance;

    private final LinkedList<Dialog> queue = new LinkedList<Dialog>();

    public static synchronized PopupQueue getInstance() {
        if (sInstance == null) {
            sInstance = new PopupQueue();
        }
        return sInstance;
    }

    public synchronized boolean hasItemInQueue() {
        return !queue.isEmpty();
    }

    /** Every waiting popup is dismissed and removed. */
    public synchronized void deQueueAllItem() {
        while (!queue.isEmpty()) {
            Dialog dialog = queue.removeFirst();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
