/*
 * Fetches the card page list. requestData claims the base request slot and calls StoreApi with the
 * shared receive handler. A successful reply replaces the list that getCategoryList returns, which
 * starts empty. A second requestData while one is pending returns false and sends nothing.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopCardCategoryModel;
import com.cysanix.store.model.response.ShopCardCategoryResponseModel;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopCardCategoryDataProvider extends ShopBaseDataReceiver<ShopCardCategoryResponseModel> {

    private static final String TAG = ShopCardCategoryDataProvider.class.getSimpleName();

    private List<ShopCardCategoryModel> mCategoryList;

    private Context mContext;

    public ShopCardCategoryDataProvider(Context context) {
        super();
        mCategoryList = new ArrayList<ShopCardCategoryModel>();
        mContext = context;
    }

    @Override
    protected void onReceived(ShopCardCategoryResponseModel model) {
        super.onReceived(model);
        // The list is replaced by the response's list reference; a null list in the response makes
        // getCategoryList return null.
        mCategoryList = model.getCardPageList();
    }

    @Override
    public Class<ShopCardCategoryResponseModel> getModelClass() {
        return ShopCardCategoryResponseModel.class;
    }

    public synchronized boolean requestData() {

        // Refuses while a previous request from this provider is pending; the flag is cleared by
        // the base success or failure path.
        if (!readyRequest()) {
            return false;
        }

        try {
            StoreApi.getCardPageList(mContext, getReceiveHandler());
        } catch (UnsupportedEncodingException e) {
            StackLog.e(TAG, e);
        } catch (JSONException e) {
            StackLog.e(TAG, e);
        }
        return true;
    }

    public List<ShopCardCategoryModel> getCategoryList() {
        return mCategoryList;
    }
}
