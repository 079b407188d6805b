/*
 * Lazily creates a single shared instance that holds a Context and builds the cache file path
 * inside the app's private files directory. The instance is added to InstantSingletonManager when
 * it is first created. clear drops the static reference, so the next getInstance builds a fresh
 * instance from whatever context it is given.
 */
package com.lanritro.smartpage.dataframework.util;

import android.content.Context;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;

import java.io.File;

/**
 * This class provides the path of the cache file.
 */
public class CacheUtil implements InstantSingletonManager.SingleTon {

    private static CacheUtil sInstance = null;
    private Context mContext = null;

    public CacheUtil(Context context) {
        this.mContext = context;
    }

    /**
     * The context is used only on the first call; later calls ignore their argument and return the
     * existing instance.
     */
    public static synchronized CacheUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheUtil(context);
            InstantSingletonManager.getInstane().add(sInstance);
        }
        return sInstance;
    }

    public String getCacheFilePath() {
        if(mContext != null) {
            return mContext.getFilesDir()
                    + File.separator + "CACHE_FILE.txt";
        } else {
            // Callers get an empty path when the instance was built without a context.
            return "";
        }
    }

    public static boolean isInstanceExist() {
        return (sInstance != null);
    }

    public static void clear() {
        sInstance = null;
    }

    @Override
    public void kill() {

    }
}
