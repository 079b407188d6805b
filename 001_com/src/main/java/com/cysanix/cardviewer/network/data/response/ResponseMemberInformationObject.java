/*
 * Member information response: result code, msg, and a nested ResponseUserInfoObject under
 * userinfo.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberInformationObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    /**
     * A nested JsonParsableObject rather than a list. It is null if never set.
     */
    @ParsableField(name = "userinfo")
    public ResponseUserInfoObject mUserInfo;
    @ParsableField(name = "msg")
    public String mMsg;

    public ResponseMemberInformationObject() {
        super();
    }
}
