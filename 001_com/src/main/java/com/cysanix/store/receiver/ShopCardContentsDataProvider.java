/*
 * Fetches the card boxes for one card page, identified by the category tab given at construction.
 * requestData claims the base request slot and asks StoreApi for that page's detail through the
 * shared receive handler. On success onReceived clears the slot and replaces the box list.
 * getCardBoxList returns an empty list until the first success.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopCardBoxModel;
import com.cysanix.store.model.response.ShopCardContentsResponseModel;
import com.cysanix.store.tab.CategoryTab;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopCardContentsDataProvider extends ShopBaseDataReceiver<ShopCardContentsResponseModel> {

    private static final String TAG = ShopCardContentsDataProvider.class.getSimpleName();

    private CategoryTab mCategory;
    private List<ShopCardBoxModel> mCardBoxList;

    private Context mContext;

    public ShopCardContentsDataProvider(
            CategoryTab category,
            Context context
    ) {
        super();
        mCategory = category;
        // Starts empty, not null, so callers can read the list before any response arrives.
        mCardBoxList = new ArrayList<ShopCardBoxModel>(0);
        mContext = context;
    }

    @Override
    protected void onReceived(ShopCardContentsResponseModel model) {
        super.onReceived(model);
        // Replaces the list with the response's own list; no copy is made here and no null check
        // is done.
        mCardBoxList = model.getCardBoxList();
    }

    @Override
    public Class<ShopCardContentsResponseModel> getModelClass() {
        return ShopCardContentsResponseModel.class;
    }

    public synchronized boolean requestData() {
        if (!readyRequest()) {
            return false;
        }

        try {
            // The tab's id chooses which card page is fetched; the same tab is used for every
            // request from this provider.
            StoreApi.getCardPageDetail(
                    mCategory.getId(),
                    mContext,
                    getReceiveHandler()
            );
        } catch (UnsupportedEncodingException e) {
            StackLog.e(TAG, e);
        } catch (JSONException e) {
            StackLog.e(TAG, e);
        }
        return true;
    }

    public List<ShopCardBoxModel> getCardBoxList() {
        return mCardBoxList;
    }
}
