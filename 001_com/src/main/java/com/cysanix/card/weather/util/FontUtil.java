package com.cysanix.card.weather.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the weather dialogs by style number (12 regular text); the system default face
 * when bold is off, its bold style otherwise.
 */
public class FontUtil {
	private final Context mContext;
	private final boolean mUseBold;

	public FontUtil(Context context, boolean useBold) {
		mContext = context;
		mUseBold = useBold;
	}

	public Context getContext() {
		return mContext;
	}

	public Typeface getTypeface(int style) {
		return style >= 12 && mUseBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
	}
}
