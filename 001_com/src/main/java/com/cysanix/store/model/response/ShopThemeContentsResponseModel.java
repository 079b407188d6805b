/*
 * Carries one page of theme content: a list of theme boxes, a list of content items and a paging
 * model. Each getter and setter pair reads and writes one field directly, with no checks, so the
 * list instance set is the one returned.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopPagingModel;
import com.cysanix.store.model.item.ShopThemeBoxModel;
import com.cysanix.store.model.item.ShopThemeContentModel;

import java.util.List;

public class ShopThemeContentsResponseModel extends HttpResponseData {

    private List<ShopThemeBoxModel> themeBoxList;
    private List<ShopThemeContentModel> contentsList;

    /**
     * Paging state returned with the content list; it stays null until set.
     */
    private ShopPagingModel pagingParam;

    public List<ShopThemeBoxModel> getThemeBoxList() {
        return themeBoxList;
    }

    public List<ShopThemeContentModel> getContentsList() {
        return contentsList;
    }

    public ShopPagingModel getPagingParam() {
        return pagingParam;
    }

    public void setThemeBoxList(List<ShopThemeBoxModel> themeBoxList) {
        this.themeBoxList = themeBoxList;
    }

    public void setContentsList(List<ShopThemeContentModel> contentsList) {
        this.contentsList = contentsList;
    }

    public void setPagingParam(ShopPagingModel pagingParam) {
        this.pagingParam = pagingParam;
    }
}
