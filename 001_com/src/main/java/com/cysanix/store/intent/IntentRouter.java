/*
 * Turns an incoming Intent into the main tab and category tab positions to select. The constructor
 * seeds both positions with defaults, parse overwrites them from one of two extras, and the
 * getters read the result afterwards. An int extra selects a main tab directly. A string extra
 * holding a b2shop URI selects a category's main tab and one of its category tabs.
 */
package com.cysanix.store.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cysanix.store.tab.CategoryGroup;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.Locale;

public class IntentRouter {
    public static final String KEY_INTENT_SELECT_TAB_MAIN = "com.cysanix.store.KEY_INTENT_SELECT_TAB_MAIN";
    public static final String KEY_INTENT_SELECT_B2SHOP = "com.cysanix.store.KEY_INTENT_SELECT_B2SHOP";

    private static final String TAG = IntentRouter.class.getSimpleName();

    /*
     * Scheme Format:
     * (1) b2shop://<category>#<1-based category tab number>
     */
    public static final String NAME_SCHEME_B2SHOP = "b2shop";

    private int mMainTabPosition = -1;
    private int mCategoryTabPosition = -1;

    public IntentRouter(int mainTabPositionDefault, int categoryTabPositionDefault) {
        mMainTabPosition = mainTabPositionDefault;
        mCategoryTabPosition = categoryTabPositionDefault;
    }

    /**
     * The || short-circuits, so when a valid main tab extra is present the b2shop extra is never
     * read. Returns false when neither extra applies, leaving the defaults in place.
     */
    public boolean parse(Intent intent) {
        return parseMainTabExtra(intent) || parseB2ShopExtra(intent);
    }

    private boolean parseMainTabExtra(Intent intent) {
        int selectedMainTabPositionOffset = intent.getIntExtra(KEY_INTENT_SELECT_TAB_MAIN, -1);
        // A missing extra reads as -1, and any negative value is rejected. Only the main tab
        // changes; the category tab keeps its default.
        if (selectedMainTabPositionOffset < 0) {
            return false;
        }

        mMainTabPosition = selectedMainTabPositionOffset;
        return true;
    }

    private boolean parseB2ShopExtra(Intent intent) {
        String uriString = intent.getStringExtra(KEY_INTENT_SELECT_B2SHOP);
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }

        return parseB2ShopUri(uriString);
    }

    private boolean parseB2ShopUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        String hostname = uri.getHost();
        String tab = uri.getFragment();

        CategoryGroup category = null;
        try {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale. A URI with
            // no host gives a null hostname, caught as NullPointerException, and an unknown name
            // is caught as IllegalArgumentException. Both leave category null and fail the check
            // below.
            category = CategoryGroup.valueOf(hostname.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            StackLog.w(TAG, e.toString());
        } catch (NullPointerException e) {
            StackLog.w(TAG, e.toString());
        }

        if ((!NAME_SCHEME_B2SHOP.equals(scheme)) || (category == null)) {
            return false;
        }

        int categoryTab = 0;
        // Without a fragment the first category tab, index 0, is selected; a non-numeric fragment
        // rejects the whole URI.
        if (tab != null) {
            try {
                categoryTab = Integer.parseInt(tab) - 1;
            } catch (NumberFormatException e) {
                StackLog.w(TAG, e.toString());
                return false;
            }
        }

        // #0 becomes -1 and a number past the group's tab count falls out of range, and both are
        // rejected.
        if (categoryTab < 0 || categoryTab >= category.getCategoryTabs().length) {
            return false;
        }

        // The main tab position is the enum ordinal, so the main tabs must follow CategoryGroup's
        // declaration order.
        mMainTabPosition = category.ordinal();
        mCategoryTabPosition = categoryTab;
        return true;
    }

    public int getSelectedMainTabPosition() {
        return mMainTabPosition;
    }

    public int getSelectedCategoryTabPosition() {
        return mCategoryTabPosition;
    }
}
