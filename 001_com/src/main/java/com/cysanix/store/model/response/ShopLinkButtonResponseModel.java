/*
 * Carries the link buttons; ShopLinkDataProvider walks getButtonList on success and places each
 * entry into its left or right slot by button position.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopLinkButtonModel;

import java.util.List;

public class ShopLinkButtonResponseModel extends HttpResponseData {

    private List<ShopLinkButtonModel> buttonList;

    public List<ShopLinkButtonModel> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<ShopLinkButtonModel> buttonList) {
        this.buttonList = buttonList;
    }
}
