/*
 * Holds email, deviceid and nickname strings plus an int birth value for a reset-password request,
 * each tagged by ParsableField with its key.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberResetpasswordObject extends MapParsableObject {
    @ParsableField(key = "email")
    public String mEmail;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    @ParsableField(key = "nickname")
    public String mNickname;
    /**
     * Unlike the three birth strings of the addition request, this is a single int. As a primitive
     * it is 0, not null, until setBirth runs, so an unset value cannot be told apart from a real
     * 0.
     */
    @ParsableField(key = "birth")
    public int mBirth;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getDeviceid() {
        return mDeviceid;
    }

    public void setDeviceid(String deviceid) {
        this.mDeviceid = deviceid;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public int getBirth() {
        return mBirth;
    }

    public void setBirth(int birth) {
        this.mBirth = birth;
    }
}
