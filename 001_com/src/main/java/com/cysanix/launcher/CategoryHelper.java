package com.cysanix.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.launcher.datasource.db.CategoryDatabase;

/**
 * The drawer's view of the app categories: whether auto folders (one folder per category) are on,
 * the category names, and the apps newly filed under a category that are still to be announced.
 */
public class CategoryHelper {

	/** The name string of each category, in CategoryDatabase's order. */
	public static final int[] categoryTitleResIds = CategoryDatabase.CATEGORY_NAMES;

	/** Component (flattened) -> category id of each newly installed app not yet announced. */
	static final String NEW_APP_PREFERENCES = "category.newapps";

	public static boolean isCategoryEnabled(Context context) {
		return CategoryDatabase.isCategoryEnabled(context);
	}

	/** New apps are announced with their category only while auto folders are on. */
	public static boolean isNotificationEnabled(Context context) {
		return isCategoryEnabled(context);
	}

	public static SharedPreferences getNewAppPreferences(Context context) {
		return context.getSharedPreferences(NEW_APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The index of the category in categoryTitleResIds, or -1 when there is no such category. */
	public static int getCategoryIndex(int categoryId) {
		if (!CategoryDatabase.isValidCategory(categoryId)) {
			return -1;
		}
		return categoryId == CategoryDatabase.CATEGORY_ID_RECENTAPP ? categoryTitleResIds.length - 1
				: categoryId - 1;
	}

	/** True when the name is one of the category names, so a folder under it is a category folder. */
	public static boolean isCategoryName(Context context, String name) {
		if (name == null) {
			return false;
		}
		for (int resId : categoryTitleResIds) {
			if (name.equals(context.getString(resId))) {
				return true;
			}
		}
		return false;
	}

	/** Opens the category database again, e.g. after a restore replaced the launcher's data. */
	public static void refreshCategories(Context context) {
		CategoryDatabase.createInstance(context.getApplicationContext(), true);
	}
}
