package com.lanritro.smartpage.viewer.device;

import android.content.Context;

import com.lanritro.smartpage.dataframework.util.Utils;

/**
 * Which app store opens the apps that cards offer: 1 is T store (its app is installed), 0 is
 * Google Play.
 */
public class AppStoreUtils {
    public static final int STORE_TYPE_GOOGLE_PLAY = 0;
    public static final int STORE_TYPE_TSTORE = 1;

    private static final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";

    public static int queryAppStoreType(Context context) {
        return Utils.isInstalledApp(context, TSTORE_PACKAGE) ? STORE_TYPE_TSTORE : STORE_TYPE_GOOGLE_PLAY;
    }
}
