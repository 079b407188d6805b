/*
 * Registration response with a result code, a msg, and an auth_value string.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberRegistrationObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "auth_value")
    public String mAuthValue;
    @ParsableField(name = "msg")
    public String mMsg;

    /**
     * No explicit super() call, but Java inserts the call to JsonParsableObject's constructor.
     */
    public ResponseMemberRegistrationObject() {
    }
}
