/*
 * Response wrapper for the help list: result code, msg, and the ResponseCardHelpItemObject
 * entries, each exposed by a getter.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseCardHelpListObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    @ParsableField(name = "list")
    public ArrayList<ResponseCardHelpItemObject> mList;

    public ResponseCardHelpListObject() {
        super();
    }

    public int getResult() {
        return mResult;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns the field's own ArrayList, so changes made by a caller show up in this object. It is
     * null if the list was never set.
     */
    public ArrayList<ResponseCardHelpItemObject> getList() {
        return mList;
    }
}
