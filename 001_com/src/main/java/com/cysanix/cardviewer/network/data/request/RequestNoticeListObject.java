/*
 * Holds page number, latest date and language for a notice-list request. The two numbers are
 * primitive ints and the language is a String, each tagged by ParsableField with its key.
 */
package com.cysanix.cardviewer.network.data.request;

import com.cysanix.cfw.volley.MapParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class RequestNoticeListObject extends MapParsableObject {
    /**
     * Starts at 0 when never set; no bounds are enforced, so negative values pass through
     * unchanged.
     */
    @ParsableField(key = "page_no")
    public int mPageNo;
    /**
     * An int with no unit or format given in this class; like mPageNo, it defaults to 0.
     */
    @ParsableField(key = "latest_date")
    public int mLatestDate;
    @ParsableField(key = "language")
    public String mLanguage;


    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNo) {
        this.mPageNo = pageNo;
    }

    public int getLatestDate() {
        return mLatestDate;
    }

    public void setLatestDate(int latestDate) {
        this.mLatestDate = latestDate;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }
}
