package com.cysanix.cardviewer.network.data.response;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseBannerItemObject extends JsonParsableObject {
    @ParsableField(name = "banner_type")
    public String mBannerType;
    /**
     * position_no is an int, so a missing value reads as 0 rather than null.
     */
    @ParsableField(name = "position_no")
    public int mPositionNo;
    @ParsableField(name = "image_url")
    public String mImageUrl;
    @ParsableField(name = "link")
    public String mLink;

    public ResponseBannerItemObject() {
        super();
    }

    public String getBannerType() {
        return mBannerType;
    }

    public int getPositionNo() {
        return mPositionNo;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLink() {
        return mLink;
    }
}
