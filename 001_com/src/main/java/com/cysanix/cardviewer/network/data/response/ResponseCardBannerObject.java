/*
 * Top-level banner response: an int result code, a msg string, and a list of ResponseBannerObject
 * rows under the key list.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseCardBannerObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * Stays null unless a list is assigned.
     */
    @ParsableField(name = "list")
    public ArrayList<ResponseBannerObject> mList;

    public ResponseCardBannerObject() {
        super();
    }
}
