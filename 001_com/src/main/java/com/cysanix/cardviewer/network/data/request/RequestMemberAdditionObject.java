/*
 * Gathers a member's uid, device id and auth value together with device, OS, store, birth date,
 * gender and profile details into one MapParsableObject. Each value is a public String field
 * tagged by ParsableField with its key. Callers fill it through the setters or by writing the
 * public fields directly. Nothing here checks or converts the values, so any field left unset
 * stays null.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestMemberAdditionObject extends MapParsableObject {
    /**
     * The uid, deviceid and auth_value keys match those used by the information, checkpassword,
     * logout, withdrawal and profile image request classes in this package, so the same three
     * values can be set on each.
     */
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;
    @ParsableField(key = "push_key")
    public String mPushKey;
    @ParsableField(key = "device")
    public String mDevice;
    @ParsableField(key = "os")
    public String mOs;
    @ParsableField(key = "comms")
    public String mComms;
    @ParsableField(key = "store")
    public String mStore;
    /**
     * Year, month and day are three separate strings with no range or format check, so a date is
     * kept exactly as the caller passes it, for example "1990", "07" and "5".
     */
    @ParsableField(key = "birth_year")
    public String mBirthYear;
    @ParsableField(key = "birth_month")
    public String mBirthMonth;
    @ParsableField(key = "birth_day")
    public String mBirthDay;
    @ParsableField(key = "gender")
    public String mGender;
    /**
     * The Java name is spelled mAgreeEvnet while the annotation's key is agree_event; the key
     * string in the annotation, not the field name, is what the tag records.
     */
    @ParsableField(key = "agree_event")
    public String mAgreeEvnet;
    /**
     * profile_image here is a plain string, unlike the profile image request class, which holds a
     * File.
     */
    @ParsableField(key = "profile_image")
    public String mProfileImage;
    @ParsableField(key = "self_intro")
    public String mSelfIntro;
    @ParsableField(key = "nickname")
    public String mNickname;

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

    public String getPushKey() {
        return mPushKey;
    }

    public void setPushKey(String pushkey) {
        this.mPushKey = pushkey;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String device) {
        this.mDevice = device;
    }

    public String getOs() {
        return mOs;
    }

    public void setOs(String os) {
        this.mOs = os;
    }

    public String getComms() {
        return mComms;
    }

    public void setComms(String comms) {
        this.mComms = comms;
    }

    public String getStore() {
        return mStore;
    }

    public void setStore(String store) {
        this.mStore = store;
    }

    public String getBirthYear() {
        return mBirthYear;
    }

    public void setBirthYear(String birthyear) {
        this.mBirthYear = birthyear;
    }

    public String getBirthMonth() {
        return mBirthMonth;
    }

    public void setBirthMonth(String birthmonth) {
        this.mBirthMonth = birthmonth;
    }

    public String getBirthDay() {
        return mBirthDay;
    }

    public void setBirthDay(String birthday) {
        this.mBirthDay = birthday;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    /**
     * The accessor names follow the field's spelling, so callers must use getAgreeEvnet and
     * setAgreeEvnet.
     */
    public String getAgreeEvnet() {
        return mAgreeEvnet;
    }

    public void setAgreeEvnet(String agreeevnet) {
        this.mAgreeEvnet = agreeevnet;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public void setProfileImage(String profileimage) {
        this.mProfileImage = profileimage;
    }

    public String getSelfIntro() {
        return mSelfIntro;
    }

    public void setSelfIntro(String selfintro) {
        this.mSelfIntro = selfintro;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }
}
