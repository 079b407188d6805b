/*
 * Maps eight permission categories to their Android permission names and reports their grant
 * states as analytics events, each value logged as "On" or "Off" under the "Access Permission"
 * title.
 */
package com.cysanix.launcher.cardui.smartpage.permission;

import android.Manifest;
import android.content.Context;

import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.HashMap;

public enum PermissionType {
    PHONE(Manifest.permission.READ_PHONE_STATE),
    CONTACTS(Manifest.permission.READ_CONTACTS),
    SMS(Manifest.permission.READ_SMS),
    CALENDAR(Manifest.permission.READ_CALENDAR),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA);

    public static final String EVENT_TITLE = "Access Permission";
    public static final String ON = "On";
    public static final String OFF = "Off";

    private String permissionName;

    PermissionType(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * Logs one event per constant, eight per call, each with a single-entry map such as CAMERA to
     * On, rather than one event holding all states.
     */
    public static void sendFlurryEvent(Context context) {
        PermissionType[] auth = values();
        for(PermissionType authType: auth) {
            HashMap<String, String> eventAuthData = new HashMap<String, String>();
            eventAuthData.put(authType.name(), PermissionUtil.isEnalbedPermission(context, authType.permissionName)? ON : OFF);
            AppEventTracker.logEvent(context, EVENT_TITLE, eventAuthData);
        }
    }
}
