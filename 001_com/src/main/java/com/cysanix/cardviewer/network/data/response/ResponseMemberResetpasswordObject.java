/*
 * Password-reset response: result code, msg, and an auth_value string, all public fields.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberResetpasswordObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    /**
     * The same auth_value key as login and registration, held as an opaque String.
     */
    @ParsableField(name = "auth_value")
    public String mAuthValue;
    @ParsableField(name = "msg")
    public String mMsg;

    public ResponseMemberResetpasswordObject() {
        super();
    }
}
