/*
 * Category detail response: result code, msg, and a list of ResponseContentItemObject blocks under
 * content_list, each nesting its own banner and app lists.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseCategoryDetailObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    @ParsableField(name = "content_list")
    public ArrayList<ResponseContentItemObject> mContentList;

    public ResponseCategoryDetailObject() {
        super();
    }

    public int getResult() {
        return mResult;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns the stored list itself, not a copy. It is null if content_list was never set.
     */
    public ArrayList<ResponseContentItemObject> getContentList() {
        return mContentList;
    }
}
