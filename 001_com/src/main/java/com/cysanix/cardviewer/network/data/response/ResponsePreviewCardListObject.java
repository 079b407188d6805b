/*
 * Preview card list response: result code, msg, and the ResponsePreviewItemObject entries read
 * from the key list, with a getter for each.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponsePreviewCardListObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * The annotation name list, not the field name, ties this field to its JSON key.
     */
    @ParsableField(name = "list")
    public ArrayList<ResponsePreviewItemObject> mPreviewItemList;

    public ResponsePreviewCardListObject() {
        super();
    }

    public int getResult() {
        return mResult;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns the list object itself, which may be null.
     */
    public ArrayList<ResponsePreviewItemObject> getPreviewItemList() {
        return mPreviewItemList;
    }
}
