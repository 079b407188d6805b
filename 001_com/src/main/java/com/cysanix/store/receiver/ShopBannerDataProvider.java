/*
 * Fetches banners for one category tab. requestData claims the single request slot from
 * ShopBaseDataReceiver, then asks StoreApi for banners with the per-slot last-exposed indices and
 * exposure counts, passing the shared receive handler. On success the base handler calls
 * onReceived, which clears the slot and keeps the whole response for getBanners. Until a response
 * arrives, getBanners returns null.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.tab.CategoryTab;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ShopBannerDataProvider extends ShopBaseDataReceiver<ShopBannerResponseModel> {

    private static final String TAG = ShopBannerDataProvider.class.getSimpleName();

    private CategoryTab mCategory;
    private ShopBannerResponseModel mBanners;

    private Context mContext;

    public ShopBannerDataProvider(CategoryTab category, Context context) {
        super();
        mCategory = category;
        mBanners = null;
        // Keeps the application context rather than the one passed in, so the provider holds no
        // reference to the caller's own context.
        mContext = context.getApplicationContext();
    }

    @Override
    protected void onReceived(ShopBannerResponseModel model) {
        super.onReceived(model);
        // super.onReceived clears the in-flight flag; the previous response is then replaced,
        // never merged.
        mBanners = model;
    }

    @Override
    public Class<ShopBannerResponseModel> getModelClass() {
        return ShopBannerResponseModel.class;
    }

    public synchronized boolean requestData(
            ShopBannerItem1Model.BannerWhere where,
            long topLastExposedIdx,
            long middleLastExposedIdx,
            long bottomLastExposedIdx,
            long topExposedCount,
            long middleExposedCount,
            long bottomExposedCount
    ) {
        // Returns false when a request from this provider is still pending, so overlapping calls
        // send at most one request.
        if (!readyRequest()) {
            return false;
        }

        try {
            // The category id is sent only for the NORMAL placement; for example a tab with id 5
            // sends 5 under NORMAL and -1 under any other placement.
            StoreApi.getBanner(
                    where.toString(),
                    (where.equals(ShopBannerItem1Model.BannerWhere.NORMAL)) ? mCategory.getId() : -1L,
                    topLastExposedIdx,
                    middleLastExposedIdx,
                    bottomLastExposedIdx,
                    topExposedCount,
                    middleExposedCount,
                    bottomExposedCount,
                    mContext,
                    getReceiveHandler()
            );
        } catch (UnsupportedEncodingException e) {
            StackLog.e(TAG, e);
        } catch (JSONException e) {
            StackLog.e(TAG, e);
        }
        // true means the request slot was claimed here, not that a response has arrived.
        return true;
    }

    public ShopBannerResponseModel getBanners() {
        return mBanners;
    }
}
