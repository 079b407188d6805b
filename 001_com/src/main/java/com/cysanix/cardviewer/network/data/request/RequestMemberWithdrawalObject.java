/*
 * Carries uid, auth_value, deviceid and password for a withdrawal request as public String fields
 * tagged by ParsableField. The getters and setters read and write them directly.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberWithdrawalObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    /**
     * Besides the uid, auth_value and deviceid trio, the password is a fourth key, stored as given
     * with no check.
     */
    @ParsableField(key = "password")
    public String mPassword;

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

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }
}
