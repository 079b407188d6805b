/*
 * Checks and requests Android runtime permissions through CompatibilitySupport, built around one
 * fixed list of six permissions. checkDisabledPermissionList filters that list down to the
 * permissions not yet granted. reqPermissionPopup applies the same filter to a caller-supplied
 * list and then asks the system for only the missing ones. A separate three-permission set is kept
 * for the smart page.
 */
package com.lanritro.smartpage.dataframework.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * Lists built from this array keep its order, so denied permissions come back in this order.
     */
    public final static String[] PERMISSION_LIST = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean isEnalbedPermission(Context context, String permission) {
        return CompatibilitySupport.checkPermission(context, permission);
    }

    public static ArrayList<String> checkDisabledPermissionList(Context context) {
        ArrayList<String> deninedPermissions = new ArrayList<>();
        for (String rawPermission : PERMISSION_LIST) {
            if (!CompatibilitySupport.checkPermission(context, rawPermission)) {
                deninedPermissions.add(rawPermission);
            }
        }
        return deninedPermissions;
    }

    /**
     * Builds a fresh mutable list each call, so callers may change it without touching
     * PERMISSION_LIST.
     */
    public static ArrayList<String> getAllPermissionList(Context context) {
        ArrayList<String> allPermissions = new ArrayList<>();
        for (String permission : PERMISSION_LIST) {
            allPermissions.add(permission);
        }
        return allPermissions;
    }

    /**
     * A new array on each call, holding the first three entries of PERMISSION_LIST.
     */
    public static String[] getPermissionListForSmartPage(Context context) {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};
    }

    public static void reqPermissionPopup(Activity activity, ArrayList<String> permissionList) {
        try {
            ArrayList<String> deninedPermissions = new ArrayList<>();
            for ( String rawPermission : permissionList) {
                if (!CompatibilitySupport.checkPermission(activity, rawPermission)) {
                    deninedPermissions.add(rawPermission);
                }
            }
            Logger.i("@@@@@ [checkDisabledPermissionList] deninedPermissions.toString() : " + deninedPermissions.toString());
            // Request code 0 tags this request; an empty array is still passed when every
            // permission is already granted.
            CompatibilitySupport.requestPermissions(activity, deninedPermissions.toArray(new String[deninedPermissions.size()]), 0);
        } catch (Exception e){
            // Any exception, including the one a null list raises in the loop, is printed and
            // swallowed, so the caller gets no sign of failure.
            e.printStackTrace();
        }
    }
}
