/*
 * Carries the uid, password and device id for a login request as public String fields tagged by
 * ParsableField. Unlike most of the other member requests here, it has no auth_value key.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberLoginObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    /**
     * The password is kept as given in a public field for as long as the object lives.
     */
    @ParsableField(key = "password")
    public String mPassword;
    @ParsableField(key = "deviceid")
    public String mDeviceid;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getDeviceid() {
        return mDeviceid;
    }

    public void setDeviceid(String deviceid) {
        this.mDeviceid = deviceid;
    }
}
