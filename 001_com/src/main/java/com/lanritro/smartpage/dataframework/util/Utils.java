/*
 * Static helpers with no state of their own beyond two constants: comma-separated joining and
 * splitting of string lists, dp and dimension-resource conversions, locale checks, mapping game
 * URLs to asset paths, string lookup by resource name, location and package checks, short toasts,
 * and bolding words inside a Spannable. arrayListToCsv and csvToArrayList share CSV_SEPARATOR, so
 * a joined list splits back into the same items, except that blank items are dropped and each item
 * is trimmed on the way back.
 */
package com.lanritro.smartpage.dataframework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.Toast;

import com.lanritro.hs.airlog.util.CommonUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the smart page: strings, units, locale, device and package checks.
 */
public class Utils
{
	private static final String CSV_SEPARATOR = ",";
	private static final String ASSET_URL = "file:///android_asset/";

	public static boolean isEmptyString(String str)
	{
		// The trim makes whitespace-only text count as empty, so "  " gives true just as null and
		// "" do.
		return str == null || str.trim().length() == 0;
	}

	public static String arrayListToCsv(List<String> list)
	{
		StringBuilder builder = new StringBuilder();
		if (list != null)
		{
			for (String item : list)
			{
				// The separator goes only before the second and later items, so ["a","b"] gives
				// "a,b", and a null or empty list gives "".
				if (builder.length() > 0)
				{
					builder.append(CSV_SEPARATOR);
				}
				builder.append(item);
			}
		}
		return builder.toString();
	}

	/** An empty list for an empty string; never null. */
	public static ArrayList<String> csvToArrayList(String csv)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (!isEmptyString(csv))
		{
			// Pieces are split on every comma, so " a, ,b " gives ["a","b"], and an item that
			// itself holds a comma comes back as two items.
			for (String item : csv.split(CSV_SEPARATOR))
			{
				if (!isEmptyString(item))
				{
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	public static float dpToPx(Context context, float dp)
	{
		// The result scales with screen density and stays fractional; for example, 10dp at density
		// 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The size of a dimension resource in pixels. */
	public static int getPxFromDp(Context context, int dimenResId)
	{
		// getDimensionPixelSize rounds the dimension to whole pixels, unlike dpToPx, which returns
		// a float.
		return context.getResources().getDimensionPixelSize(dimenResId);
	}

	/** The language of the device locale, e.g. "ko"; the keys of the server's locale maps. */
	public static String getCurrentLocale()
	{
		return Locale.getDefault().getLanguage();
	}

	public static boolean isKoreanLocale(Context context)
	{
		// Reads the resources' configuration locale rather than Locale.getDefault(), so this check
		// and getCurrentLocale can disagree when the two locales differ.
		return Locale.KOREAN.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	public static String getDevicesUuidWithoutSim(Context context)
	{
		return CommonUtil2.getDevicesUuidWithoutSim(context);
	}

	/** A game's page URL mapped to its copy in the assets: ".../game1/trex.htm" -> file:///android_asset/game1/trex.htm. */
	public static String getGameUrlToAssetPath(String url)
	{
		if (isEmptyString(url))
		{
			return url;
		}
		// Only the last two path segments are kept, so any host and leading folders drop out, and
		// a query string stays attached to the file name.
		String[] parts = url.split("/");
		if (parts.length < 2)
		{
			// A URL with no slash, such as "trex.htm", is treated as a path directly under the
			// asset root.
			return ASSET_URL + url;
		}
		return ASSET_URL + parts[parts.length - 2] + "/" + parts[parts.length - 1];
	}

	/** A string resource looked up by name; "" when there is none. */
	public static String getString(Context context, String name)
	{
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when no string of that name exists in this package.
		return (resId != 0) ? context.getString(resId) : "";
	}

	public static boolean isGPSEnabled(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either the GPS provider or the network location provider being on is enough for true.
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public static boolean isInstalledApp(Context context, String packageName)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception is the only path to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static void showToast(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** text with each occurrence of the given words in bold at the size of dimenResId. */
	public static Spannable applyBoldInSpecificWord(Context context, String text, List<String> words, int dimenResId)
	{
		SpannableString spannable = new SpannableString(text);
		if (words == null)
		{
			return spannable;
		}
		// The size is read once for all words, and an int AbsoluteSizeSpan is measured in pixels,
		// which is why it comes from getDimensionPixelSize.
		int size = context.getResources().getDimensionPixelSize(dimenResId);
		for (String word : words)
		{
			if (isEmptyString(word))
			{
				continue;
			}
			// Each search resumes at the end of the last match, so matches of one word never
			// overlap: "aaa" with the word "aa" marks only positions 0 to 2.
			int start = text.indexOf(word);
			while (start >= 0)
			{
				int end = start + word.length();
				spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(word, end);
			}
		}
		return spannable;
	}
}
