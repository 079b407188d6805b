/*
 * Collects sign-up details (uid, email, nickname, password and device id) plus an access token, a
 * provider name and an agree_event flag into public String fields tagged by ParsableField. The
 * setters only store values. None of them validates the email or password or requires that any
 * field be set, so unset fields remain null.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberRegistrationObject extends MapParsableObject {
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "email")
    public String mEmail;
    @ParsableField(key = "nickname")
    public String mNickname;
    @ParsableField(key = "password")
    public String mPassword;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    /**
     * access_token and provider sit beside password in the same object, and nothing in this class
     * decides which of them a caller fills.
     */
    @ParsableField(key = "access_token")
    public String mAccessToken;
    @ParsableField(key = "provider")
    public String mProvider;
    /**
     * Uses the same agree_event key as the addition request, but here the Java name is mAgreeEvent
     * rather than mAgreeEvnet.
     */
    @ParsableField(key = "agree_event")
    public String mAgreeEvent;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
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

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accesstoken) {
        this.mAccessToken = accesstoken;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    public String getAgreeEvent() {
        return mAgreeEvent;
    }

    public void setAgreeEvent(String agreeevent) {
        this.mAgreeEvent = agreeevent;
    }
}
