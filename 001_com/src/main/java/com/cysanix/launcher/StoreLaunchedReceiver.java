/*
 * Forwards the store-launched broadcast to StoreUpdateChecker.onStoreLaunch and ignores every
 * other action.
 */
package com.cysanix.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StoreLaunchedReceiver extends BroadcastReceiver {
    public static final String ACTION_STORE_LAUNCHED = "com.cysanix.store.intent.action.STORE_LAUNCHED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Comparing from the constant side also covers an intent with no action.
        if (ACTION_STORE_LAUNCHED.equals(action)) {
            StoreUpdateChecker.onStoreLaunch(context);
        }
    }
}
