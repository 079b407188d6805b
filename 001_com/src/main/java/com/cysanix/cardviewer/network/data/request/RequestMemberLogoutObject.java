/*
 * Holds uid, auth_value and deviceid for a logout request, each a public String tagged with its
 * ParsableField key. The setters accept any value, including null, and the fields can also be
 * written directly.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberLogoutObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;
    @ParsableField(key = "deviceid")
    public String mDeviceid;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getAuthValue() {
        return mAuthValue;
    }

    public void setAuthValue(String authvalue) {
        this.mAuthValue = authvalue;
    }

    public String getDeviceid() {
        return mDeviceid;
    }

    public void setDeviceid(String deviceid) {
        this.mDeviceid = deviceid;
    }
}
