/*
 * Stores two long indexes, last exposed and last read, for each category tab and banner position
 * in a private SharedPreferences file named after this class. Callers share one lazily created
 * instance. storeIndex writes both values in one commit, and the load methods return -1 when
 * nothing has been saved for a key.
 */
package com.cysanix.store.bannerindex;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.store.tab.CategoryTab;

public class BannerIndexStore {

	public static enum BannerPosition {
		TOP, MIDDLE, BOTTOM
	}

	private static BannerIndexStore instance;
	private static final String TAG = BannerIndexStore.class.getSimpleName();
	private static final String PACKAGE_NAME = BannerIndexStore.class.getPackage().getName();
	private static final String CLASS_NAME = BannerIndexStore.class.getName();
	/**
	 * Keys take the form categoryId_POSITION_suffix. For example, id 3 at MIDDLE gives "3_MIDDLE_"
	 * plus this suffix, so the TOP in the suffix text does not limit it to the top position.
	 */
	private static final String exposedKeySuffix = PACKAGE_NAME + ".KEY_TOP_LAST_EXPOSED_IDX";
	private static final String readKeySuffix = PACKAGE_NAME + ".KEY_TOP_LAST_READ_IDX";

	private SharedPreferences preferences;

	private BannerIndexStore(Context $context) {
		preferences = $context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the Context from the first call is used to open the preferences. Later calls ignore
	 * their argument and return the same instance.
	 */
	public static synchronized BannerIndexStore getInstance(Context $context) {
		if (instance == null) {
			instance = new BannerIndexStore($context);
		}
		return instance;
	}

	public void onBannerCaptured(CategoryTab $category, BannerPosition $position, long $exposedIdx, long $readIdx) {
		storeIndex($category, $position, $exposedIdx, $readIdx);
	}

	public void storeIndex(CategoryTab $category, BannerPosition $position, long $exposedIdx, long $readIdx) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(buildExposedKey($category, $position), $exposedIdx);
		editor.putLong(buildReadKey($category, $position), $readIdx);
		// commit writes synchronously, so a load right after this call returns the new pair.
		editor.commit();
	}

	public long loadExposedIndex(CategoryTab $category, BannerPosition $position) {
		return preferences.getLong(buildExposedKey($category, $position), -1);
	}

	public long loadReadIndex(CategoryTab $category, BannerPosition $position) {
		return preferences.getLong(buildReadKey($category, $position), -1);
	}

	private String buildExposedKey(CategoryTab $category, BannerPosition $position) {
		return $category.getId() + "_" + $position + "_" + exposedKeySuffix;
	}

	private String buildReadKey(CategoryTab $category, BannerPosition $position) {
		return $category.getId() + "_" + $position + "_" + readKeySuffix;
	}
}
