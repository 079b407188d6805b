/*
 * Bundles the uid, deviceid and auth_value strings with a File for a profile image request. The
 * three strings carry ParsableField keys, while the File field and the FILE_PART_NAME constant sit
 * beside them without that tag.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.io.File;

public class RequestMemberProfileimageObject extends MapParsableObject {
    /**
     * Constant text "image"; it is public and static, so other classes can read it without an
     * instance.
     */
    public static final String FILE_PART_NAME = "image";
    @ParsableField(key = "uid")
    public String mUid;
    @ParsableField(key = "deviceid")
    public String mDeviceid;
    @ParsableField(key = "auth_value")
    public String mAuthValue;
    /**
     * Has no ParsableField annotation, so it is not among the keyed values; it stays null until
     * setImageFile is called or the field is assigned.
     */
    public File mImageFile;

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

    public File getImageFile() {
        return mImageFile;
    }

    public void setImageFile(File imageFile) {
        this.mImageFile = imageFile;
    }
}
