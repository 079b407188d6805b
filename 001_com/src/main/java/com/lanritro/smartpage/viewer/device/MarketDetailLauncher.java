package com.lanritro.smartpage.viewer.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.viewer.SmartPageView;

/**
 * Opens the store page of an app that a card offers: a T store product id (store type 1) opens
 * T store, anything else is a link (market:// or web) opened as it is.
 */
public class MarketDetailLauncher {
    private static final String TSTORE_PRODUCT_VIEW = "tstore://PRODUCT_VIEW/%s/0";

    public static void callMarketDetail(SmartPageView operator, View view, String url, int storeType) {
        if (operator == null || operator.getActivity() == null) {
            return;
        }
        Activity activity = operator.getActivity();
        String link = (storeType == AppStoreUtils.STORE_TYPE_TSTORE) ? String.format(TSTORE_PRODUCT_VIEW, url) : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("[MarketDetailLauncher] no activity for " + link);
        }
    }
}
