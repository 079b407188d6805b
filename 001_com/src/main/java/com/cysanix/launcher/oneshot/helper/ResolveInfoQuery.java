/*
 * Queries the package manager for every activity that handles MAIN with the LAUNCHER category.
 * When the query fails it returns an empty list instead of throwing.
 */
package com.cysanix.launcher.oneshot.helper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

/**
 * 부하가 생길 수 있는 API를 중앙에서 관리한다.
 */
public class ResolveInfoQuery {

    public static List<ResolveInfo> getResolveInfoListOnSync(PackageManager packageManager) {
        List<ResolveInfo> resolveInfoList = Collections.emptyList();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resolveInfoList;
    }

    public static List<ResolveInfo> getResolveInfoListOnAsync(PackageManager packageManager) {
        List<ResolveInfo> resolveInfoList = Collections.emptyList();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Retries happen only when this first query throws; a successful but empty result is
        // returned as is.
        try {
            resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            int countTry = 3;
            while (countTry-- > 0){
                // List.equals compares contents, so any empty list counts as a failure. Up to
                // three retries 250 ms apart block the caller for at least 750 ms when all of them
                // fail.
                if(resolveInfoList == null || Collections.emptyList().equals(resolveInfoList)){
                    try {
                        Thread.sleep(250);
                        resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }else{
                    break;
                }
            }
        }
        return resolveInfoList;
    }
}
