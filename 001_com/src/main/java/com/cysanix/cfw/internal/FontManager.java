/*
 * Loads typefaces from the application's assets and caches them by asset file name, so each font
 * file is read at most once per process after a successful load. A single lazily created instance
 * holds the cache and the AssetManager taken from the application context. getFont checks the
 * cache first, loads from assets on a miss, and stores the result.
 */
package com.cysanix.cfw.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.cysanix.cfw.IFontManager;

import java.util.HashMap;

public class FontManager implements IFontManager {
    private static final String TAG = "FontManager";
    private static FontManager sInstance = null;
    private HashMap<String, Typeface> mTypefaceMap;
    private Context mContext;
    private AssetManager mAm;

    private FontManager() {
        mTypefaceMap = new HashMap<String, Typeface>();
        mContext = CFWApplication.getContext();
        mAm = mContext.getAssets();
    }

    public static synchronized FontManager getInstance() {
        if(sInstance == null) {
            sInstance = new FontManager();
        }

        return sInstance;
    }

    @Override
    public Typeface getFont(Fonts font) {
        Typeface tf = null;
        if(font != null && font.resourceFileName != null) {
            tf = mTypefaceMap.get(font.resourceFileName);
            if(tf == null) {
                try {
                    tf = Typeface.createFromAsset(mAm, font.resourceFileName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed load returns null without caching, so the next call for the same
                    // font tries the asset again.
                    return null;
                }

                mTypefaceMap.put(font.resourceFileName, tf);
            }
        }

        return tf;
    }
}
