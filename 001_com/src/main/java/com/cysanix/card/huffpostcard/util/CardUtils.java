package com.cysanix.card.huffpostcard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.model.CategoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the news card: the stored category lists ("index,shown/index,shown"), image
 * addresses, dates, sizes and sharing.
 */
public class CardUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isValidString(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** The phone's country, upper case (e.g. "KR"). */
	public static String getCountryCode(Context context) {
		return LocaleUtil.getCountryCode(context);
	}

	/** The edition code saved by the news card (e.g. "KR"), or null. */
	public static String getLocaleCode(Context context) {
		return context.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE).getString("KEY_PREF_LOCALE_CODE", null);
	}

	/**
	 * Parses a stored list. Korean lists name news categories, others the feeds of the edition;
	 * with enabledOnly the hidden entries are left out.
	 */
	public static ArrayList<CategoryInfo> parseCategoryList(String list, boolean isKorean, boolean enabledOnly) {
		ArrayList<CategoryInfo> result = new ArrayList<CategoryInfo>();
		if (!isValidString(list)) return result;
		Context context = com.cysanix.cfw.internal.CFWApplication.getContext();
		String[] names = context.getResources().getStringArray(isKorean ? R.array.huffpost_category_names : R.array.huffpost_feed_names);
		for (String entry : list.split("/")) {
			String[] pair = entry.split(",");
			if (pair.length != 2) continue;
			try {
				int index = Integer.parseInt(pair[0].trim());
				boolean enabled = "1".equals(pair[1].trim());
				if (index < 0 || index >= names.length || (enabledOnly && !enabled)) continue;
				result.add(new CategoryInfo(index, names[index], enabled));
			} catch (NumberFormatException e) {
				// an entry that is not "index,shown" is skipped
			}
		}
		return result;
	}

	public static ArrayList<CategoryInfo> parseCategoryInfoList(String list, boolean isKorean, boolean enabledOnly) {
		return parseCategoryList(list, isKorean, enabledOnly);
	}

	public static String toCategoryString(ArrayList<CategoryInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (CategoryInfo info : list) {
			if (sb.length() > 0) sb.append('/');
			sb.append(info.getIndex()).append(',').append(info.isEnabled() ? 1 : 0);
		}
		return sb.toString();
	}

	/** Puts the suffix before the file extension: ".../a.jpg" + "-large" = ".../a-large.jpg". */
	public static String getImageUrlWithSuffix(String url, String suffix) {
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot <= slash) return url + suffix;
		return url.substring(0, dot) + suffix + url.substring(dot);
	}

	public static String appendSuffix(String url, String suffix) {
		return getImageUrlWithSuffix(url, suffix);
	}

	public static String formatDate(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static int getDimensionPixel(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static void setTitleBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(color);
		}
	}

	public static void setStatusBarColor(Activity activity, int color) {
		setTitleBarColor(activity, color);
	}

	/** Shares the address (with the text before it) through the share chooser. */
	public static void share(Activity activity, View rootView, String url, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, isNotEmpty(text) ? text + " " + url : url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
