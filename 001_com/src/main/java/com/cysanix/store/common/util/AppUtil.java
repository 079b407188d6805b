package com.cysanix.store.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Helpers of the wallpaper page: the wallpaper app that its app links open, and the folders on
 * external storage where its images are saved.
 */
public class AppUtil {

    /** Package of the wallpaper app that the page's app links open. */
    public static final String IMAGNET_PACKAGE = "com.imagnet.android";

    public static boolean isInstalled(Context ctx) {
        return CommonUtil.isAppInstalled(ctx, IMAGNET_PACKAGE);
    }

    /** Opens the wallpaper app's page in the current market. */
    public static void goMarket(Context ctx) {
        CommonUtil.callMarketDetail(ctx, IMAGNET_PACKAGE);
    }

    /** Creates /imagnet (downloads) and /imagnet/cache (images set or shared) on external storage. */
    public static void makeCacheFolder() {
        new File(Environment.getExternalStorageDirectory(), "imagnet/cache").mkdirs();
    }

    /** Asks the media scanner to add a saved image to the gallery. */
    public static void addImageGallery(Context ctx, File file) {
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
