/*
 * Login response with a result code, a msg, and an auth_value string, all public fields.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberLoginObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    /**
     * auth_value is kept as an opaque String, unvalidated by this class.
     */
    @ParsableField(name = "auth_value")
    public String mAuthValue;
    @ParsableField(name = "msg")
    public String mMsg;

    public ResponseMemberLoginObject() {
        super();
    }
}
