/*
 * Holds one notice row from ResponseNoticeListObject: an int idx, title, date, and url, read as
 * public fields.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseNoticeListItemObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "title")
    public String mTitle;
    /**
     * date is raw text, so sorting by it compares strings unless the caller parses them.
     */
    @ParsableField(name = "date")
    public String mDate;
    @ParsableField(name = "url")
    public String mUrl;

    public ResponseNoticeListItemObject() {
        super();
    }
}
