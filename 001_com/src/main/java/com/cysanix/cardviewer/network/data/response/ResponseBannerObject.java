/*
 * Holds one banner row from the list inside ResponseCardBannerObject. It has no getters, so
 * callers read the public fields directly.
 */
package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseBannerObject extends JsonParsableObject {
    @ParsableField(name = "idx")
    public int mIdx;
    @ParsableField(name = "position_no")
    public int mPositionNo;
    @ParsableField(name = "banner_type")
    public String mBannerType;
    @ParsableField(name = "image_url")
    public String mImageUrl;
    @ParsableField(name = "link")
    public String mLink;
    @ParsableField(name = "category_idx")
    public int mCategoryIdx;
    @ParsableField(name = "cardbox_idx")
    public int mCardboxIdx;
    /**
     * is_cardbox is kept as a String, not a boolean, even though it sits next to the int
     * cardbox_idx. Callers compare its text.
     */
    @ParsableField(name = "is_cardbox")
    public String mIsCardbox;
    /**
     * order_no and the other int fields default to 0 when never assigned.
     */
    @ParsableField(name = "order_no")
    public int mOrderNo;

    public ResponseBannerObject() {
        super();
    }
}
