package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, loaded once; the default typeface when a font can't be read.
 */
public class FontLoader {
	private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

	public static synchronized Typeface getTypeface(Context context, String name) {
		Typeface typeface = sCache.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
			sCache.put(name, typeface);
		}
		return typeface;
	}
}
