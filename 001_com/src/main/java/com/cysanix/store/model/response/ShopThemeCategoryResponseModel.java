/*
 * Carries the theme category list; ShopThemeCategoryDataProvider replaces its initially empty list
 * with getCategoryList on each successful response.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopThemeCategoryModel;

import java.util.List;

public class ShopThemeCategoryResponseModel extends HttpResponseData {

    private List<ShopThemeCategoryModel> categoryList;

    public List<ShopThemeCategoryModel> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ShopThemeCategoryModel> categoryList) {
        this.categoryList = categoryList;
    }
}
