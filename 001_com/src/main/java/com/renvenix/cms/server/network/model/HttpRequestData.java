package com.renvenix.cms.server.network.model;

import java.util.ArrayList;

/**
 * A POST request: its url and the items sent as its body.
 */
public class HttpRequestData {

    private String url = null;
    private ArrayList<HttpPostItemType> items = null;

    public HttpRequestData(String url, ArrayList<HttpPostItemType> items) {
        this.url = url;
        this.items = items;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<HttpPostItemType> getItems() {
        return items;
    }
}
