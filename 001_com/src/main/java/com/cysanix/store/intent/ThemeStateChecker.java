/*
 * Classifies a theme package as applied, installed or uninstalled by combining
 * ThemeWallpaperUtil's stored applied-theme lookup with CommonUtil's package check.
 */
package com.cysanix.store.intent;

import android.content.Context;
import android.text.TextUtils;

import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.ThemeWallpaperUtil;

public class ThemeStateChecker {

    private static final String TAG = ThemeStateChecker.class.getSimpleName();

    public static enum ThemeState {
        UNINSTALLED, INSTALLED, APPLIED
    }

    private ThemeStateChecker() {
        // do nothing...
    }

    /**
     * APPLIED is checked first, so a package that is both applied and installed reports APPLIED.
     * The applied test reads only the stored preference, not the package manager.
     */
    public static ThemeState checkThemeState(Context ctx, String pkgName) {
        if (isApplied(ctx, pkgName)) {
            return ThemeState.APPLIED;
        } else if (isInstalled(ctx, pkgName)) {
            return ThemeState.INSTALLED;
        } else {
            return ThemeState.UNINSTALLED;
        }
    }

    public static boolean isInstalled(Context ctx, String pkgName) {
        return (ctx != null) ? CommonUtil.isAppInstalled(ctx, pkgName) : false;
    }

    public static boolean isApplied(Context ctx, String pkgName) {
        // A null Context or an empty name counts as not applied; when no theme is stored, equals
        // against null also gives false.
        if ((ctx == null) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        String appliedPkgName = ThemeWallpaperUtil.getAppliedPackageName(ctx);

        if (pkgName.equals(appliedPkgName)) {
            return true;
        } else {
            return false;
        }
    }
}
