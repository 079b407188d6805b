package com.renvenix.cms.server.network.model;

/**
 * One order by entry of a CMS list filter, ex) field "firstInstallTime", orderType "DESC".
 */
public class CmsQueryOrderByObject {

    private String field = null;
    private String orderType = null;

    public CmsQueryOrderByObject(String field, String orderType) {
        this.field = field;
        this.orderType = orderType;
    }

    public String getField() {
        return field;
    }

    public String getOrderType() {
        return orderType;
    }
}
