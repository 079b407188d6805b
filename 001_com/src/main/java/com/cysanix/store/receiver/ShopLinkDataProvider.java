/*
 * Fetches the shop link buttons and sorts them into a left and a right slot. requestData claims
 * the base request slot and calls StoreApi with the shared receive handler. On success each button
 * in the reply is assigned by its position. Both slots start as a shared null-object model, so
 * getters never return null before a response.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopLinkButtonModel;
import com.cysanix.store.model.response.ShopLinkButtonResponseModel;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public class ShopLinkDataProvider extends ShopBaseDataReceiver<ShopLinkButtonResponseModel> {

    private static final String TAG = ShopLinkDataProvider.class.getSimpleName();

    private ShopLinkButtonModel mLeftLinkModel;

    private ShopLinkButtonModel mRightLinkModel;

    private Context mContext;

    public ShopLinkDataProvider(Context context) {
        super();
        // Uses the null-object model instead of null so callers can read either slot before any
        // response.
        mLeftLinkModel = ShopLinkButtonModel.NULL_SHOP_LINK_BUTTON_MODEL;
        mRightLinkModel = ShopLinkButtonModel.NULL_SHOP_LINK_BUTTON_MODEL;
        mContext = context;
    }

    @Override
    protected void onReceived(ShopLinkButtonResponseModel model) {
        super.onReceived(model);

        List<ShopLinkButtonModel> buttonList = model.getButtonList();

        // More than two buttons only logs a warning; all entries are still assigned below.
        if (buttonList.size() > 2) {
            StackLog.w(TAG, "onReceived: Button list size is invalid: " + buttonList.size());
        }

        // Later entries overwrite earlier ones in the same slot: [LEFT a, RIGHT b, LEFT c] ends
        // with left c and right b. A slot with no entry in this reply keeps its previous model.
        for (ShopLinkButtonModel linkModel : buttonList) {
            if (linkModel.getBtnPosition().equals(ShopLinkButtonModel.ButtonPosition.LEFT)) {
                mLeftLinkModel = linkModel;
            } else {
                // Any position other than LEFT goes to the right slot.
                mRightLinkModel = linkModel;
            }
        }
    }

    @Override
    public Class<ShopLinkButtonResponseModel> getModelClass() {
        return ShopLinkButtonResponseModel.class;
    }

    public synchronized boolean requestData() {
        if (!readyRequest()) {
            return false;
        }

        try {
            StoreApi.getButtonList(mContext, getReceiveHandler());
        } catch (UnsupportedEncodingException e) {
            StackLog.e(TAG, e);
        } catch (JSONException e) {
            StackLog.e(TAG, e);
        }
        return true;
    }

    public ShopLinkButtonModel getLeftLinkModel() {
        return mLeftLinkModel;
    }

    public ShopLinkButtonModel getRightLinkModel() {
        return mRightLinkModel;
    }
}
