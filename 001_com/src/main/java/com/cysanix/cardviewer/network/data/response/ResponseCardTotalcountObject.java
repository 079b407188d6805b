/*
 * Response carrying a result code, a msg, and a total_count integer, read through public fields
 * since there are no getters.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseCardTotalcountObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * Reads 0 when never assigned, the same as a genuine count of zero.
     */
    @ParsableField(name = "total_count")
    public int mTotalCount;

    public ResponseCardTotalcountObject() {
        super();
    }
}
