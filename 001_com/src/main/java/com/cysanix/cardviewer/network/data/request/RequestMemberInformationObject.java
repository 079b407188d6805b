/*
 * Holds only the uid, deviceid and auth_value trio for a member information request, each a public
 * String tagged by ParsableField. The getters and setters read and write those fields with no
 * checks.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberInformationObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getDeviceid() {
        return mDeviceid;
    }

    public void setDeviceid(String deviceid) {
        this.mDeviceid = deviceid;
    }

    public String getAuthValue() {
        return mAuthValue;
    }

    public void setAuthValue(String authvalue) {
        this.mAuthValue = authvalue;
    }

}
