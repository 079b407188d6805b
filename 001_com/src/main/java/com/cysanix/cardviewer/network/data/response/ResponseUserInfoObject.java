/*
 * User profile data nested in ResponseMemberInformationObject under userinfo. It holds account
 * identifiers, contact and birth fields, and profile text, all as public fields with no getters.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseUserInfoObject extends JsonParsableObject {
    @ParsableField(name = "uid")
    public String mUid;
    @ParsableField(name = "provider")
    public String mProvider;
    @ParsableField(name = "email")
    public String mEmail;
    /**
     * The key is spelled registed_at, so it must stay that way to match.
     */
    @ParsableField(name = "registed_at")
    public String mRegistedAt;
    @ParsableField(name = "gender")
    public String mGender;
    /**
     * Birth day, month, and year are separate ints. A missing part reads as 0, so a date built
     * from them must reject zero values.
     */
    @ParsableField(name = "birth_day")
    public int mBirthDay;
    @ParsableField(name = "birth_month")
    public int mBirthMonth;
    @ParsableField(name = "birth_year")
    public int mBirthYear;
    @ParsableField(name = "nickname")
    public String mNickname;
    @ParsableField(name = "self_intro")
    public String mSelfIntro;
    /**
     * agree_event is text rather than a boolean, so callers compare the string.
     */
    @ParsableField(name = "agree_event")
    public String mAgreeEvent;
    @ParsableField(name = "profile_image")
    public String mProfileImage;

    public ResponseUserInfoObject() {
        super();
    }
}
