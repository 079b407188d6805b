/*
 * Lets any code ask the current Activity to prompt for the draw-over-other-apps permission. The
 * static request methods broadcast one of two actions. While this receiver is registered on the
 * Activity, onReceive picks a message for the action and shows a ConfirmDialog whose yes opens the
 * system overlay permission screen for this package. registerReceiver and unregisterReceiver must
 * be paired, because unregistering a receiver that is not registered throws.
 */
package com.cysanix.launcher.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;

public class RequestPermissionReceiver extends BroadcastReceiver {

    /**
     * Holds the last dialog made, so a later broadcast can tell whether one is still showing.
     */
    private ConfirmDialog dialog;

    public static final String ACTION_HEADSET_CONNECTION_DRAWOVERLAYS      = "com.cysanix.launcher.intent.action.HEADSET_CONNECTION_DRAWOVERLAYS";

    public static final String ACTION_BATTERY_CHARGE_DRAWOVERLAYS         = "com.cysanix.launcher.intent.action.ACTION_BATTERY_CHARGE_DRAWOVERLAYS";

    private Activity activity;

    public RequestPermissionReceiver(Activity activity) {
        this.activity = activity;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEADSET_CONNECTION_DRAWOVERLAYS);
        intentFilter.addAction(ACTION_BATTERY_CHARGE_DRAWOVERLAYS);
        // From Android 13 a receiver of the app's own broadcasts says it takes no others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(this, intentFilter);
        }
    }

    public void unregisterReceiver() {
        this.activity.unregisterReceiver(this);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_HEADSET_CONNECTION_DRAWOVERLAYS.equals(action)) {
            showPermissionDialog(R.string.headset_connection_permission_request_drawoverlays);
        }
        else if (ACTION_BATTERY_CHARGE_DRAWOVERLAYS.equals(action)) {
            showPermissionDialog(R.string.battery_charge_permission_request_drawoverlays);
        }
    }
    
    /**
     * Only one dialog shows at a time: a broadcast that arrives while one is showing is dropped,
     * even if it asks with the other message.
     */
    private void showPermissionDialog(int messageId) {
        if(null == dialog || !dialog.isShowing()) {
            String message = activity.getString(messageId);
            dialog = new ConfirmDialog(activity, message);
            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm(boolean yes) {
                    if(yes) {
                        // Below Android 6.0 no settings screen is opened, so yes only closes the
                        // dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The package: URI opens that settings screen on this app's own entry.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * This receiver shows the dialog only while it is registered, so nothing appears when no
     * Activity has called registerReceiver.
     */
    public static void requestDrawoverlaysHeadsetConnection(Context context) {
        Intent intent = new Intent(ACTION_HEADSET_CONNECTION_DRAWOVERLAYS);
        context.sendBroadcast(intent);
    }

    public static void requestDrawoverlaysBatteryCharge(Context context) {
        Intent intent = new Intent(ACTION_BATTERY_CHARGE_DRAWOVERLAYS);
        context.sendBroadcast(intent);
    }
}
