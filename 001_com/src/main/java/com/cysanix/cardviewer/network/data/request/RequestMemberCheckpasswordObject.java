/*
 * Bundles the uid, device id and auth value with three password strings (current, new and
 * confirmation), each a public field tagged by ParsableField with its key. The setters store
 * exactly what they receive, so null or empty passwords pass through unchanged.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberCheckpasswordObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;
    @ParsableField(key = "cur_password")
    public String mCurPassword;
    @ParsableField(key = "new_password")
    public String mNewPassword;
    /**
     * Nothing in this class compares confirm_password with new_password; the two are stored
     * independently.
     */
    @ParsableField(key = "confirm_password")
    public String mConfirmPassword;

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

    public String getCurPassword() {
        return mCurPassword;
    }

    public void setCurPassword(String curpassword) {
        this.mCurPassword = curpassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newpassword) {
        this.mNewPassword = newpassword;
    }

    public String getConfirmPassword() {
        return mConfirmPassword;
    }

    public void setConfirmPassword(String confirmpassword) {
        this.mConfirmPassword = confirmpassword;
    }
}
