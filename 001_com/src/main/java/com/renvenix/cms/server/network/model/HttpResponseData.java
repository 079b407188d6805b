package com.renvenix.cms.server.network.model;

/**
 * Base of every parsed CMS response. resultCode 1 means success.
 */
public class HttpResponseData {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
