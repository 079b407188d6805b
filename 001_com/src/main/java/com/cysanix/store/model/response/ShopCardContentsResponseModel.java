/*
 * Carries the card boxes for one card page; ShopCardContentsDataProvider swaps in getCardBoxList
 * on each successful response, so whatever list is set here becomes its result.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopCardBoxModel;

import java.util.List;

public class ShopCardContentsResponseModel extends HttpResponseData {

    private List<ShopCardBoxModel> cardBoxList;

    public List<ShopCardBoxModel> getCardBoxList() {
        return cardBoxList;
    }

    public void setCardBoxList(List<ShopCardBoxModel> cardBoxList) {
        this.cardBoxList = cardBoxList;
    }
}
