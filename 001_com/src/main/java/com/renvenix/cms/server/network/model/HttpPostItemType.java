/*
 * Holds one part of a multipart HTTP POST, the part name and its content body, both fixed at
 * construction and read back only through getters.
 */
package com.renvenix.cms.server.network.model;

import org.apache.http.entity.mime.content.AbstractContentBody;

// multi-part http post에 사용할 item의 구조
public class HttpPostItemType {

    private String itemTitle = null;
    private AbstractContentBody itemBody = null;        //  ex) StringBody, ByteArrayBody, FileBody

    public HttpPostItemType(String itemTitle, AbstractContentBody itemBody) {
        this.itemTitle = itemTitle;
        this.itemBody = itemBody;
    }

    public String getItemItitle() {
        return itemTitle;
    }

    public AbstractContentBody getItemBody() {
        return itemBody;
    }

}
