/*
 * Sends analytics events for the shop session and for tab changes. start opens the analytics
 * session and logs a start event, and end resets the remembered tabs and closes the session.
 * Between them, sendLog resolves index pairs to a main tab and a category tab, maps each to a
 * label, and logs an event only when that index differs from the one last sent. The last indices
 * are static and shared by all callers, and updates to them in sendLog happen under one lock.
 */
package com.cysanix.store.others;

import android.content.Context;
import android.text.TextUtils;

import com.cysanix.store.common.util.AnalyticsUtil;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryTab;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.util.HashMap;
import java.util.Map;

public class ShopLogTracker {

    private static final String TAG = ShopLogTracker.class.getSimpleName();

    /**
     * Guards the compare-then-update of the two remembered indices in sendLog, so two concurrent
     * calls cannot both see the same old index and both log it.
     */
    private static final Object sLock = new Object();

    /**
     * -1 matches no valid array index, so the first sendLog after class load or after end always
     * counts as a change.
     */
    private static int mainTabIndex = -1;
    private static int categoryTabIndex = -1;

    public static void sendLog(int aMainTabIndex, int aCategoryTabIndex) {

        final CategoryGroup mainTab;
        final CategoryTab categoryTab;

        // Both lookups index arrays directly, so a negative index or one past the end throws here,
        // and the call returns without logging or updating the remembered indices.
        try {
            mainTab = getShopMainTab(aMainTabIndex);
            categoryTab = getShopCategoryTab(mainTab, aCategoryTabIndex);
        } catch (ArrayIndexOutOfBoundsException e) {
            StackLog.w(TAG, "sendLog: The tabs is not initialized.");
            return;
        }

        synchronized (sLock) {

            // First, send a main tab log.

            String mainTabLabel = getMainTabLogLabel(mainTab);
            // Only the main index is compared. sendLog(0, 2) followed by sendLog(0, 3) logs just
            // the category event. An empty label, from an unknown main tab, also suppresses the
            // event.
            if (aMainTabIndex != mainTabIndex && !TextUtils.isEmpty(mainTabLabel)) {

                // Log: Active tab.
                Map<String, String> mainTabParams = new HashMap<String, String>(1);
                mainTabParams.put("Active tab", mainTabLabel);
                AnalyticsUtil.logEvent("Theme shop active tab", mainTabParams);

                // For the wallpaper tab, a second, parameterless event is logged in addition to
                // the active tab event.
                if (mainTab.equals(CategoryGroup.WALLPAPER)) {
                    AnalyticsUtil.logEvent("ThemeShop imagnet Activity");
                }

                StackLog.v(TAG, "sendLog: Send main tab log: mainTabIndex: " + aMainTabIndex);
            }

            // Second, send a category tab log.

            String categoryTablabel = getCategoryTabLogLabel(categoryTab);
            // The category index is compared on its own, not together with the main tab. So
            // sendLog(0, 1) followed by sendLog(1, 1) logs only the main tab event, even though
            // the category tab object differs.
            if (aCategoryTabIndex != categoryTabIndex && !TextUtils.isEmpty(categoryTablabel)) {

                // Log: Active category tab.
                Map<String, String> categoryTabParams = new HashMap<String, String>(1);
                categoryTabParams.put("Active Theme Category", categoryTablabel);
                AnalyticsUtil.logEvent("Theme shop active theme category", categoryTabParams);

                StackLog.v(TAG, "sendLog: Send category tab log: categoryTabIndex: " + aCategoryTabIndex);
            }

            // Both indices are stored even when a label was empty and nothing was logged, so
            // repeating the same pair later still logs nothing.
            mainTabIndex = aMainTabIndex;
            categoryTabIndex = aCategoryTabIndex;
        }
    }

    public static void start(Context context) {
        AnalyticsUtil.onStartSession(context);
        AnalyticsUtil.logEvent("Theme shop Start");
    }

    public static void end(Context context) {
        // Resetting to -1 makes the first sendLog of the next session log both tabs again.
        mainTabIndex = -1;
        categoryTabIndex = -1;
        AnalyticsUtil.onEndSession(context);
    }

    public static CategoryGroup getShopMainTab(int index) {
        return CategoryGroup.getValues()[index];
    }

    public static CategoryTab getShopCategoryTab(CategoryGroup aMainTab, int aIndex) {
        return aMainTab.getCategoryTabs()[aIndex];
    }

    public static String getMainTabLogLabel(CategoryGroup mainTab) {

        String label;

        switch (mainTab) {
            case THEME:
                label = "Theme";
                break;
            case WALLPAPER:
                label = "imagnet";
                break;
            case CARD:
                label = "Card";
                break;
            default:
                // An empty label makes sendLog skip the main tab event for this tab.
                label = "";
                StackLog.w(TAG, "getMainTabLogLabel: Unknown main tab type: " + mainTab);
                break;
        }
        return label;
    }

    public static String getCategoryTabLogLabel(CategoryTab tab) {

        String label;

        switch (tab.getType()) {
            case NEWEST:
                label = "New";
                break;
            case TOP100:
                label = "Top100";
                break;
            case RECOMMEND:
                label = "Featured";
                break;
            case STEADY:
                // Steady tabs log their own caption; an empty caption suppresses the category
                // event in sendLog.
                label = tab.getCaption();
                break;
            default:
                label = "";
                StackLog.w(TAG, "getCategoryTabLogLabel: Unknown category tab type: " + tab.getType());
                break;
        }
        return label;
    }

}
