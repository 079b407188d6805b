/*
 * Holds one preview entry: a package name, alternative links chosen by url_type, paired image URLs
 * with and without an _en suffix, a position, and sdate and edate strings. Each field is bound to
 * a JSON key by ParsableField and returned unchanged by its getter.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponsePreviewItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "package_name")
    public String mPackageName;
    @ParsableField(name = "link")
    public String mLink;
    /**
     * As in ResponsePopupItemObject, three link Strings sit side by side and this class does not
     * choose between them.
     */
    @ParsableField(name = "tstore_url")
    public String mTstoreUrl;
    @ParsableField(name = "google_url")
    public String mGoogleUrl;
    @ParsableField(name = "url_type")
    public String mUrlType;
    @ParsableField(name = "image_url")
    public String mImageUrl;
    @ParsableField(name = "image_url_en")
    public String mImageUrlEn;
    /**
     * position is a String, not an int, so ordering by it is textual unless converted.
     */
    @ParsableField(name = "position")
    public String mPosition;
    /**
     * sdate and edate stay as unparsed Strings. Any check of whether an entry is active needs the
     * caller to parse and compare them.
     */
    @ParsableField(name = "sdate")
    public String mSdate;
    @ParsableField(name = "edate")
    public String mEdate;

    public ResponsePreviewItemObject() {
        super();
    }

    public int getIdx() {
        return mIdx;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLink() {
        return mLink;
    }

    public String getTstoreUrl() {
        return mTstoreUrl;
    }

    public String getGoogleUrl() {
        return mGoogleUrl;
    }

    public String getUrlType() {
        return mUrlType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageUrlEn() {
        return mImageUrlEn;
    }

    public String getPosition() {
        return mPosition;
    }

    /**
     * The getter uses SDate capitalisation while the field is mSdate. Callers use the getter name.
     */
    public String getSDate() {
        return mSdate;
    }

    public String getEDate() {
        return mEdate;
    }

}
