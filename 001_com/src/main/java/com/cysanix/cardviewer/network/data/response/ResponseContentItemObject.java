/*
 * Holds one content block of a category detail. It combines display fields with two nested lists,
 * ResponseBannerItemObject under banner_list and ResponseAppItemObject under app_list, each tied
 * to its JSON key by ParsableField. Getters return the fields as stored, lists included by
 * reference.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

import java.util.ArrayList;

public class ResponseContentItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "title")
    public String mTitle;
    @ParsableField(name = "title_en")
    public String mTitleEn;
    /**
     * box_type and card_type are plain Strings. Nothing here limits them to a fixed set, so
     * callers choosing a layout must allow for unexpected text.
     */
    @ParsableField(name = "box_type")
    public String mBoxType;
    @ParsableField(name = "card_type")
    public String mCardType;
    @ParsableField(name = "background")
    public String mBackground;
    /**
     * has_more is text rather than a boolean, so callers compare the string to decide whether to
     * offer more.
     */
    @ParsableField(name = "has_more")
    public String mHasMore;
    @ParsableField(name = "search_keyword")
    public String mSearchKeyword;
    @ParsableField(name = "search_keyword_en")
    public String mSearchKeywordEn;
    /**
     * Both nested lists start null and stay so if never assigned, so an empty block and a missing
     * list are not the same state.
     */
    @ParsableField(name = "banner_list")
    public ArrayList<ResponseBannerItemObject> mBannerList;
    @ParsableField(name = "app_list")
    public ArrayList<ResponseAppItemObject> mAppList;

    public ResponseContentItemObject() {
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

    public String getBoxType() {
        return mBoxType;
    }

    public String getCardType() {
        return mCardType;
    }

    public String getBackground() {
        return mBackground;
    }

    public String getHasMore() {
        return mHasMore;
    }

    public String getSearchKeyword() {
        return mSearchKeyword;
    }

    public String getSearchKeywordEn() {
        return mSearchKeywordEn;
    }

    /**
     * Returns the app list by reference. Sorting or editing it alters this object's contents.
     */
    public ArrayList<ResponseAppItemObject> getAppList() {
        return mAppList;
    }

    /**
     * Same as getAppList: the banner list itself is returned, possibly null.
     */
    public ArrayList<ResponseBannerItemObject> getBannerList() {
        return mBannerList;
    }
}
