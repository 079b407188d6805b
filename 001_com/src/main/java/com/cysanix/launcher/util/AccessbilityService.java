/*
 * Lets the launcher open the notification shade: once connected, the service limits itself to
 * announcement events from the launcher's own package, and each such event triggers the global
 * notifications action.
 */
package com.cysanix.launcher.util;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class AccessbilityService extends AccessibilityService {

    private boolean configured;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                // The global action API needs API level 16, so on older devices the announcement
                // is ignored.
                if (Build.VERSION.SDK_INT >= 16) {
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                }
                break;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        // The flag keeps setServiceInfo to one call per binding, and onUnbind clears it so a later
        // reconnect configures the service again.
        if(!configured) {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes = AccessibilityEvent.TYPE_ANNOUNCEMENT;
            info.feedbackType =  AccessibilityServiceInfo.FEEDBACK_GENERIC;
            info.notificationTimeout = 100;
            info.packageNames = new String[] {"com.cysanix.launcher"};
            setServiceInfo(info);
            configured = true;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(configured)
            configured = false;
        return false;
    }
}
