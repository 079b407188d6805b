/*
 * Profile response: result code, msg, and a profile_url string, exposed as public fields.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberProfileObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    /**
     * profile_url is stored as an unchecked String, and may be null.
     */
    @ParsableField(name = "profile_url")
    public String mProfileUrl;
    @ParsableField(name = "msg")
    public String mMsg;

    public ResponseMemberProfileObject() {
        super();
    }
}
