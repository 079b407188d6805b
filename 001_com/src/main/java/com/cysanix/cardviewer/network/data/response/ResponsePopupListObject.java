/*
 * Popup list response: result code, msg, and the ResponsePopupItemObject entries, each exposed by
 * a getter.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponsePopupListObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * The JSON key is list, though the field is named mPopupItemList. Renaming the field leaves
     * the binding intact as long as the annotation name stays.
     */
    @ParsableField(name = "list")
    public ArrayList<ResponsePopupItemObject> mPopupItemList;

    public ResponsePopupListObject() {
        super();
    }

    public int getResult() {
        return mResult;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns the stored list by reference. It is null if never assigned.
     */
    public ArrayList<ResponsePopupItemObject> getPopupItemList() {
        return mPopupItemList;
    }
}
