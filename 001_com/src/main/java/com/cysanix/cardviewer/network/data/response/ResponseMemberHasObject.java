/*
 * Response with an int result code and a msg, accessed as public fields.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberHasObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;

    /**
     * The empty body still runs JsonParsableObject's no-argument constructor implicitly.
     */
    public ResponseMemberHasObject() {
    }
}
