/*
 * Stores per-widget theme settings and resolves named theme resources (drawables, int arrays,
 * layouts, colors) in a given package. Each home widget id gets its own SharedPreferences file
 * named PREFS_PREFIX plus the id, holding theme package, style, color and flag under short keys.
 * savePref writes all four together, and the static getters read one each, returning null or 0
 * when the id is -1 or the key is unset. The activity takes the widget id and type from its
 * launching intent, keeps them across instance state and hands them back in finishWithResult. The
 * lookup helpers try a prefix_style_name resource first, then shorter fallback names.
 */
package com.cysanix.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.TrackedActivity;

import java.io.File;

@SuppressLint("Registered")
public class LauncherHomeWidgetConfigureActivity extends TrackedActivity {
	public static final String PREFS_PREFIX = "homewidget_";

	public static final String PREFS_PUBLIC_KEY_THEME_PACKAGE = "tp";
	public static final String PREFS_PUBLIC_KEY_THEME_STYLE = "st";
	public static final String PREFS_PUBLIC_KEY_THEME_COLOR = "cr";
	public static final String PREFS_PUBLIC_KEY_THEME_FLAG = "fl";
	
	/**
	 * -1 means no widget; onCreate finishes the activity if it is still -1 after reading the
	 * intent.
	 */
	protected int widgetId = -1;
	protected int widgetType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.widget_title_settings);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			widgetId = intent.getIntExtra("homeWidgetId", -1);
			widgetType = intent.getIntExtra("homeWidgetType", -1);
		}

		// finish() does not end onCreate early, so subclasses calling super.onCreate should check
		// isFinishing() before building UI for an invalid widget.
		if(widgetId == -1
				|| !HomeWidgetManager.isThemeItemType(widgetType)) {
			LauncherLog.e("LauncherHomeWidgetConfigureActivity", "widget info error (id="+widgetId+" type="+widgetType);
			finish();
		}
	}

	/**
	 * The id and type are echoed back in the result so the caller can tell which widget the result
	 * belongs to.
	 */
	public void finishWithResult(int resultCode) {
		// Finally, though, we set the results for the configuration process
		Intent resultValue = new Intent();
		resultValue.putExtra("homeWidgetId", widgetId);
		resultValue.putExtra("homeWidgetType", widgetType);
		setResult(resultCode, resultValue);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under the same keys as the intent extras; onCreate still reads the intent on
		// recreation, and onRestoreInstanceState then overwrites the fields from this bundle.
		outState.putInt("homeWidgetId", widgetId);
		outState.putInt("homeWidgetType", widgetType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		widgetId = savedInstanceState.getInt("homeWidgetId", -1);
		widgetType = savedInstanceState.getInt("homeWidgetType", -1);
	}
	
	/**
	 * Uses the current widgetId, so it is only meaningful after onCreate has read a valid id; with
	 * -1 it opens the file for id -1.
	 */
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(
				PREFS_PREFIX+widgetId, Gestures.Settings2.PREFERENCES_MODE);
	}
	
	public static SharedPreferences getSharedPreferences(Context context, int appWidgetId) {
		return context.getSharedPreferences(
				PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
	}
	
	/**
	 * Removes the backing file directly instead of clearing entries through an editor, and logs
	 * whether the delete succeeded; a null file is logged with false.
	 */
	public static void deletePref(Context context, int appWidgetId) {
		File file = context.getSharedPrefsFile(
				PREFS_PREFIX + appWidgetId);
		boolean suc = false;
		if(file != null) {
			suc = file.delete();
		}
		LauncherLog.debug("LauncherHomeWidgetConfigureActivity", "deletePref file="+file+" ="+suc);
	}
	
	public static void savePref(SharedPreferences sharedPreferences, 
			String themePackageName, String themeStyleName, int color) {
		// Flag defaults to 0 when the caller has none.
		savePref(sharedPreferences, themePackageName, themeStyleName, color, 0);
	}
	
	public static void savePref(SharedPreferences sharedPreferences, 
			String themePackageName, String themeStyleName, int color, int flag) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREFS_PUBLIC_KEY_THEME_PACKAGE, themePackageName);
		editor.putString(PREFS_PUBLIC_KEY_THEME_STYLE, themeStyleName);
		editor.putInt(PREFS_PUBLIC_KEY_THEME_COLOR, color);
		editor.putInt(PREFS_PUBLIC_KEY_THEME_FLAG, flag);
		// commit() writes synchronously, so the values are on disk before this returns.
		editor.commit();
	}
	
	/**
	 * Returns null when the id is -1, no theme package was saved, or the package context cannot be
	 * created (the exception is printed, not rethrown).
	 */
	public static Context getThemeContext(Context context, int appWidgetId) {
		Context res = null;
		if(appWidgetId != -1) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
			String packageName = prefs.getString(PREFS_PUBLIC_KEY_THEME_PACKAGE, null);
			if(packageName != null) {
				try {
					res = context.createPackageContext(packageName, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	public static String getThemePackageName(Context context, int appWidgetId) {
		if(appWidgetId != -1) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
			return prefs.getString(PREFS_PUBLIC_KEY_THEME_PACKAGE, null);
		}
		return null;
	}
	
	public static String getThemeStyleName(Context context, int appWidgetId) {
		if(appWidgetId != -1) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
			return prefs.getString(PREFS_PUBLIC_KEY_THEME_STYLE, null);
		}
		return null;
	}
	
	/**
	 * 0 is returned both for an unset key and for id -1, so a stored color of 0 cannot be told
	 * apart from no color.
	 */
	public static int getThemeColor(Context context, int appWidgetId) {
		if(appWidgetId != -1) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
			return prefs.getInt(PREFS_PUBLIC_KEY_THEME_COLOR, 0);
		}
		return 0;
	}
	
	public static int getThemeFlag(Context context, int appWidgetId) {
		if(appWidgetId != -1) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFS_PREFIX+appWidgetId, Gestures.Settings2.PREFERENCES_MODE);
			return prefs.getInt(PREFS_PUBLIC_KEY_THEME_FLAG, 0);
		}
		return 0;
	}


	
	
	/**
	 * Creates a context for packageName with no flags; returns null instead of throwing if the
	 * package cannot be loaded.
	 */
	public static Context getThemeContext(Context context, String packageName) {
		Context themeContext = null;
		try {
			themeContext = context.createPackageContext(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return themeContext;
	}
	
	public static Drawable getThemeDrawable(Context context, String packageName, String image) {
		return getThemeDrawable(context, packageName, image, false);
	}
	
	/**
	 * getIdentifier returns 0 when the name is not found, which yields null here; mutate() gives a
	 * drawable whose state is not shared with other drawables from the same resource.
	 */
	public static Drawable getThemeDrawable(Context context, String packageName, String image, boolean mutate) {
		Drawable drawable = null;
		if (image != null) {
			int imageId = context.getResources().getIdentifier(image, "drawable", packageName);
			if (imageId > 0)  {
				drawable = context.getResources().getDrawable(imageId);
				if(drawable != null && mutate)
					drawable = drawable.mutate();
			}
		}
		return drawable;
	}
	
	public static Drawable getThemeDrawable(Context context, String packageName, String style, String prefix, String image) {
		return getThemeDrawable(context, packageName, style, prefix, image, false);
	}
	
	public static Drawable getThemeDrawable(Context context, String packageName, String style, String prefix, String image, boolean mutate) {
		return getThemeDrawable(context, packageName, style,prefix, null, image, mutate);
	}
	
	public static Drawable getThemeDrawable(Context context, String packageName, String style, String prefix, String sPrefix, String image) {
		return getThemeDrawable(context, packageName, style, prefix, sPrefix, image, false);
	}
	
	/**
	 * Example with prefix "btn", style "dark", sPrefix "s", image "bg": tries btn_dark_bg, then
	 * btn_bg, then s_dark_bg, then s_bg, stopping at the first that resolves.
	 */
	public static Drawable getThemeDrawable(Context context, String packageName, String style, String prefix, String sPrefix, String image, boolean mutate) {
		String base = (prefix != null ? prefix + "_" : prefix);
		String name = (style != null ? base + style + "_" : base) + image;
		
		Drawable drawable = getThemeDrawable(context, packageName, name, mutate);
		if(drawable == null && style != null) {
			// Fallback drops the style segment and keeps only prefix_image.
			drawable = getThemeDrawable(context, packageName, (prefix != null ? prefix + "_" : name) + image, mutate);
		}
		
		// The secondary prefix is tried only after both primary names failed, in the same two
		// forms.
		if(drawable == null && sPrefix != null) {
			String sBase = sPrefix + "_";
			String sName = (style != null ? sBase + style + "_" : sBase) + image;
			
			drawable = getThemeDrawable(context, packageName, sName, mutate);
			if(drawable == null && style != null) {
				drawable = getThemeDrawable(context, packageName, (sPrefix != null ? sPrefix + "_" : sName) + image, mutate);
			}
		}
		
		return drawable;
	}
	
	public static int[] getThemeResIntArray(Context context, String packageName, String array) {
		int[] res = null;
		if(array != null) {
			int resId = context.getResources().getIdentifier(array, "array", packageName);
			if(resId > 0) {
				res = context.getResources().getIntArray(resId);
			}
		}
		
		return res;
	}
	
	public static int[] getThemeResIntArray(Context context, String packageName, String style, String prefix, String array) {
		return getThemeResIntArray(context, packageName, style, prefix, null, array);
	}
	
	/**
	 * Same name order as the drawable lookup: prefix_style_array, prefix_array, then the sPrefix
	 * forms.
	 */
	public static int[] getThemeResIntArray(Context context, String packageName, String style, String prefix, String sPrefix, String array) {
		String base = (prefix != null ? prefix + "_" : prefix);
		String name = (style != null ? base + style + "_" : base) + array;
		
		int[] res = getThemeResIntArray(context, packageName, name);
		if(res == null && style != null) {
			res = getThemeResIntArray(context, packageName, (prefix != null ? prefix + "_" : name) + array);
		}
		
		if(res == null && sPrefix != null) {
			String sBase = sPrefix + "_";
			String sName = (style != null ? sBase + style + "_" : sBase) + array;
			
			res = getThemeResIntArray(context, packageName, sName);
			if(res == null && style != null) {
				res = getThemeResIntArray(context, packageName, (sPrefix != null ? sPrefix + "_" : sName) + array);
			}
		}
		
		return res;
	}
	
	/**
	 * Inflating with a null root means the layout root's layout_ attributes are not applied until
	 * the caller adds the view to a parent.
	 */
	public static View getThemeResLayout(Context context, String packageName, String layout) {
		View view = null;
		if(layout != null) {
			int resId = context.getResources().getIdentifier(layout, "layout", packageName);
			if(resId > 0) {
				view = View.inflate(context, resId, null);
			}
		}
		
		return view;
	}
	
	/**
	 * Only the primary prefix is tried here; there is no secondary-prefix fallback for layouts.
	 */
	public static View getThemeResLayout(Context context, String packageName, String style, String prefix, String layout) {
		String base = (prefix != null ? prefix + "_" : prefix);
		String name = (style != null ? base + style + "_" : base) + layout;
		
		View view = getThemeResLayout(context, packageName, name);
		if(view == null && style != null) {
			view = getThemeResLayout(context, packageName, (prefix != null ? prefix + "_" : name) + layout);
		}
		
		return view;
	}
	
	public static int getThemeResColor(Context context, String packageName, String color) {
		int res = 0;
		if(color != null) {
			int resId = context.getResources().getIdentifier(color, "color", packageName);
			if(resId > 0) {
				res = context.getResources().getColor(resId);
			}
		}
		
		return res;
	}
	
	/**
	 * Because 0 also means not found, a resolved color whose value is 0 (fully transparent)
	 * triggers the style-less fallback too.
	 */
	public static int getThemeResColor(Context context, String packageName, String style, String prefix, String color) {
		String base = (prefix != null ? prefix + "_" : prefix);
		String name = (style != null ? base + style + "_" : base) + color;
		
		int res = getThemeResColor(context, packageName, name);
		if(res == 0 && style != null) {
			res = getThemeResColor(context, packageName, (prefix != null ? prefix + "_" : name) + color);
		}
		
		return res;
	}
	
}
