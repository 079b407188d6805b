/*
 * Holds one app entry from a server JSON response. Each public field carries a ParsableField
 * annotation naming the JSON key it corresponds to, and each getter hands back its field
 * unchanged. Instances appear inside the app_list of ResponseContentItemObject. Keys with and
 * without an _en suffix are kept as separate fields, so choosing between them is left to the
 * caller.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseAppItemObject extends JsonParsableObject {
    /**
     * idx, size and order_no are held as int. An int field that never gets a value keeps Java's
     * default of 0, so a stored 0 can't be told apart from a missing key.
     */
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "title")
    public String mTitle;
    @ParsableField(name = "title_en")
    public String mTitleEn;
    @ParsableField(name = "category_name")
    public String mCategoryName;
    @ParsableField(name = "category_en")
    public String mCategoryEn;
    @ParsableField(name = "description")
    public String mDescription;
    @ParsableField(name = "description_en")
    public String mDescriptionEn;
    @ParsableField(name = "package_name")
    public String mPackageName;
    /**
     * price is kept as a String rather than a number, so any arithmetic or sorting on it needs a
     * conversion by the caller first.
     */
    @ParsableField(name = "price")
    public String mPrice;
    @ParsableField(name = "size")
    public int mSize;
    @ParsableField(name = "image_url")
    public String mImageUrl;
    @ParsableField(name = "market_url")
    public String mMarketUrl;
    @ParsableField(name = "tstore_pid")
    public String mTstorePid;
    @ParsableField(name = "tstore_url")
    public String mTstoreUrl;
    /**
     * version_code is a String here, unlike idx and size, so a numeric comparison of versions
     * needs parsing it first.
     */
    @ParsableField(name = "version_code")
    public String mVersionCode;
    @ParsableField(name = "version_name")
    public String mVersionName;
    /**
     * is_new is stored as raw text rather than a boolean, so callers must compare the string
     * themselves.
     */
    @ParsableField(name = "is_new")
    public String mIsNew;
    @ParsableField(name = "order_no")
    public int mOrderNo;

    /**
     * Calls the JsonParsableObject constructor explicitly. The fields start at Java defaults: null
     * for Strings and 0 for ints.
     */
    public ResponseAppItemObject() {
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

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryEn() {
        return mCategoryEn;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPrice() {
        return mPrice;
    }

    public int getSize() {
        return mSize;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getMarketUrl() {
        return mMarketUrl;
    }

    public String getTstoreUrl() {
        return mTstoreUrl;
    }

    public String getTstorePid() {
        return mTstorePid;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getIsNew() {
        return mIsNew;
    }

    public int getOrderNo() {
        return mOrderNo;
    }
}
