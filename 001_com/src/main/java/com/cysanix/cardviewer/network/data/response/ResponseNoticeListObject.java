/*
 * Notice list response: result code, msg, last_update_date, the ResponseNoticeListItemObject rows,
 * and a nested ResponseNoticePagingObject.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseNoticeListObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    @ParsableField(name = "last_update_date")
    public String mLastUpdateDate;
    /**
     * Null until assigned.
     */
    @ParsableField(name = "list")
    public ArrayList<ResponseNoticeListItemObject> mList;
    /**
     * Paging sits in its own object beside the list, not inside it, and is null if never set.
     */
    @ParsableField(name = "paging")
    public ResponseNoticePagingObject mPaging;

    public ResponseNoticeListObject() {
        super();
    }

}
