/*
 * Holds one category row from ResponseCategoryListObject. Fields map to JSON keys through
 * ParsableField and come back unchanged from their getters.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseCategoryItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "title")
    public String mTitle;
    @ParsableField(name = "title_en")
    public String mTitleEn;
    /**
     * category_type is free text here, with no enum or check applied in this class.
     */
    @ParsableField(name = "category_type")
    public String mCategoryType;
    /**
     * regdate stays a String and is never parsed into a date type, so any date comparison needs
     * converting it first.
     */
    @ParsableField(name = "regdate")
    public String mRegDate;
    /**
     * app_count is an int, so an absent value reads as 0.
     */
    @ParsableField(name = "app_count")
    public int mAppCount;

    public ResponseCategoryItemObject() {
        super();
    }

    public int getIdx() {
        return mIdx;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    public String getRegDate() {
        return mRegDate;
    }

    public int getAppCount() {
        return mAppCount;
    }
}
