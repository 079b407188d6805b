/*
 * Fetches the theme category list. requestData claims the base request slot and calls StoreApi
 * with the shared receive handler. A successful reply replaces the list that getCategoryList
 * returns, which starts empty. A request made while one is pending returns false and sends
 * nothing.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopThemeCategoryModel;
import com.cysanix.store.model.response.ShopThemeCategoryResponseModel;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopThemeCategoryDataProvider extends ShopBaseDataReceiver<ShopThemeCategoryResponseModel> {

    private static final String TAG = ShopThemeCategoryDataProvider.class.getSimpleName();

    private List<ShopThemeCategoryModel> mCategoryList;

    private Context mContext;

    public ShopThemeCategoryDataProvider(Context context) {
        super();
        // Starts empty, not null, so the list is readable before the first response.
        mCategoryList = new ArrayList<ShopThemeCategoryModel>(0);
        mContext = context;
    }

    @Override
    protected void onReceived(ShopThemeCategoryResponseModel model) {
        super.onReceived(model);
        // Replaced with the response's list as is, so a null list in the reply makes
        // getCategoryList return null.
        mCategoryList = model.getCategoryList();
    }

    @Override
    public Class<ShopThemeCategoryResponseModel> getModelClass() {
        return ShopThemeCategoryResponseModel.class;
    }

    public synchronized boolean requestData() {
        if (!readyRequest()) {
            return false;
        }

        try {
            // No category id is sent; the request always fetches the full category list.
            StoreApi.getCategoryList(mContext, getReceiveHandler());
        } catch (UnsupportedEncodingException e) {
            StackLog.e(TAG, e);
        } catch (JSONException e) {
            StackLog.e(TAG, e);
        }
        return true;
    }

    public List<ShopThemeCategoryModel> getCategoryList() {
        return mCategoryList;
    }
}
