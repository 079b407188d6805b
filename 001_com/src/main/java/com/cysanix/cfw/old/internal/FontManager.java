/*
 * Loads Typefaces from the application's assets and caches them by file name, so repeated requests
 * reuse the first successful load. The singleton takes its Context and AssetManager from
 * CFWApplication when first created.
 */
package com.cysanix.cfw.old.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.cysanix.cfw.internal.CFWApplication;
import com.cysanix.cfw.old.IFontManager;

import java.util.HashMap;

/**
 * 폰트파일에 대한 관리를 하는 매니저
 * 
 */
public class FontManager implements IFontManager {

	// Constants
	private static final String TAG = "FontManager";

	// Members
	private static FontManager sInstance = null;
	/**
	 * Keyed by resourceFileName. Failed loads are never stored, so a failing font is retried on
	 * every call.
	 */
	private HashMap<String, Typeface> mTypefaceMap;
	private Context mContext;
	private AssetManager mAm;

	// Constructor
	private FontManager() {
		mTypefaceMap = new HashMap<String, Typeface>();
		mContext = CFWApplication.getContext();
		mAm = mContext.getAssets();
	}

	public synchronized static FontManager getInstance() {
		if (sInstance == null) {
			sInstance = new FontManager();
		}
		return sInstance;
	}

	/**
	 * get Typeface
	 * 
	 * @param aFonts
	 * @return {@link} Typeface
	 */
	@Override
	public Typeface getFont(Fonts aFonts) {
		Typeface tf = null;

		// A null entry or a null file name returns null without touching the cache.
		if (aFonts == null || aFonts.resourceFileName == null) {
			return tf;

		}
		tf = mTypefaceMap.get(aFonts.resourceFileName);

		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(mAm, aFonts.resourceFileName);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// Failure returns null and leaves the cache unchanged.
				return null;
			}
			mTypefaceMap.put(aFonts.resourceFileName, tf);
		}
		return tf;
	}
}
