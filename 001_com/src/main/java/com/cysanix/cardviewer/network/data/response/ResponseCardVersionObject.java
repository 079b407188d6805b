/*
 * Response with a result code, a msg, and a version value, exposed as public fields without
 * getters.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseCardVersionObject extends JsonParsableObject {
    @ParsableField(name = "result")
    public int mResult;
    @ParsableField(name = "msg")
    public String mMsg;
    /**
     * version is held as a String, so comparing versions is the caller's job.
     */
    @ParsableField(name = "version")
    public String mVersion;

    public ResponseCardVersionObject() {
        super();
    }
}
