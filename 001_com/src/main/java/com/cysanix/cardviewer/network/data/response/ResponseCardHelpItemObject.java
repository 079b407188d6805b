/*
 * Holds one help entry from the list in ResponseCardHelpListObject. Its fields are bound to JSON
 * keys by ParsableField, and each getter returns its field as stored.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseCardHelpItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "package_name")
    public String mPackageName;
    @ParsableField(name = "content")
    public String mContent;
    @ParsableField(name = "title")
    public String mTitle;
    /**
     * is_cardplus is stored as text, so its getter returns a String, not a boolean.
     */
    @ParsableField(name = "is_cardplus")
    public String mIsCardPlus;
    @ParsableField(name = "regdate")
    public String mRegdate;

    public ResponseCardHelpItemObject() {
        super();
    }

    public int getIdx() {
        return mIdx;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getContent() {
        return mContent;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Despite the is-prefix, this returns the raw String from is_cardplus. A null or empty value
     * has to be handled by the caller.
     */
    public String isCardPlus() {
        return mIsCardPlus;
    }

    public String getRegdate() {
        return mRegdate;
    }
}
