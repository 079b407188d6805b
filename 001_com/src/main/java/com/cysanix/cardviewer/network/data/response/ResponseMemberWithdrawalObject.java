/*
 * Withdrawal response with only an int result code and a msg string, read directly.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseMemberWithdrawalObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;

    public ResponseMemberWithdrawalObject() {
        super();
    }
}
