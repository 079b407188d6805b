/*
 * Response giving a result code, a msg, and an update_date string.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseNoticeLatestUpdateDateObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * The field keeps the key's underscore in its name and holds the date as unparsed text.
     */
    @ParsableField(name = "update_date")
    public String mUpdate_date;

    public ResponseNoticeLatestUpdateDateObject() {
        super();
    }
}
