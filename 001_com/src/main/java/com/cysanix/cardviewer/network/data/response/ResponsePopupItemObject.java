/*
 * Holds one popup entry from ResponsePopupListObject. It carries an idx, several link fields with
 * a url_type, and text for the description and two buttons, each paired with an _en-suffixed
 * field. Every field maps to its JSON key through ParsableField, and getters return the stored
 * values.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponsePopupItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    /**
     * link, tstore_url and google_url are three separate Strings. Nothing in this class picks one,
     * so url_type or other caller logic decides which is used.
     */
    @ParsableField(name = "link")
    public String mLink;
    @ParsableField(name = "tstore_url")
    public String mTstoreUrl;
    @ParsableField(name = "google_url")
    public String mGoogleUrl;
    /**
     * url_type is free text with no enum or check here.
     */
    @ParsableField(name = "url_type")
    public String mUrlType;
    @ParsableField(name = "description")
    public String mDescription;
    @ParsableField(name = "description_en")
    public String mDescriptionEn;
    /**
     * Button labels come in suffixed and unsuffixed pairs. Either may be null if unset, so callers
     * should allow a fallback.
     */
    @ParsableField(name = "ok_button")
    public String mOkButton;
    @ParsableField(name = "ok_button_en")
    public String mOkButtonEn;
    @ParsableField(name = "cancel_button")
    public String mCancelButton;
    @ParsableField(name = "cancel_button_en")
    public String mCancelButtonEn;

    public ResponsePopupItemObject() {
        super();
    }

    /**
     * The getters only return the fields, with no defaults or fallbacks between the paired text
     * fields.
     */
    public int getIdx() {
        return mIdx;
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

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public String getOkButton() {
        return mOkButton;
    }

    public String getOkButtonEn() {
        return mOkButtonEn;
    }

    public String getCancelButton() {
        return mCancelButton;
    }

    public String getCancelButtonEn() {
        return mCancelButtonEn;
    }

}
