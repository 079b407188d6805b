/*
 * Carries the list of card pages for the card category request; ShopCardCategoryDataProvider
 * replaces its own list with getCardPageList whenever a successful response arrives.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopCardCategoryModel;

import java.util.List;

public class ShopCardCategoryResponseModel extends HttpResponseData {

    private List<ShopCardCategoryModel> cardPageList;

    public List<ShopCardCategoryModel> getCardPageList() {
        return cardPageList;
    }

    public void setCardPageList(List<ShopCardCategoryModel> cardPageList) {
        this.cardPageList = cardPageList;
    }
}
