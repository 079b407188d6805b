/*
 * Holds a banner response with three slots (top, middle and bottom), where top and bottom share
 * one item model and middle uses another. Each slot also carries its own last-exposed index as a
 * long. ShopBannerDataProvider returns this class from getModelClass, so the receive handler built
 * in ShopBaseDataReceiver is created with it. A successful result is then stored whole and exposed
 * through getBanners. Fields keep Java defaults until set, so an unset banner reads as null and an
 * unset index reads as 0.
 */
package com.cysanix.store.model.response;

import com.renvenix.cms.server.network.model.HttpResponseData;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopBannerItem2Model;

public class ShopBannerResponseModel extends HttpResponseData {

    private long topLastExposedIdx;
    private long middleLastExposedIdx;
    private long bottomLastExposedIdx;

    private ShopBannerItem1Model topBanner;
    private ShopBannerItem2Model middleBanner;
    private ShopBannerItem1Model bottomBanner;

    public long getTopLastExposedIdx() {
        return topLastExposedIdx;
    }

    public void setTopLastExposedIdx(long topLastExposedIdx) {
        this.topLastExposedIdx = topLastExposedIdx;
    }

    public long getMiddleLastExposedIdx() {
        return middleLastExposedIdx;
    }

    public void setMiddleLastExposedIdx(long middleLastExposedIdx) {
        this.middleLastExposedIdx = middleLastExposedIdx;
    }

    public long getBottomLastExposedIdx() {
        return bottomLastExposedIdx;
    }

    public void setBottomLastExposedIdx(long bottomLastExposedIdx) {
        this.bottomLastExposedIdx = bottomLastExposedIdx;
    }

    public ShopBannerItem1Model getTopBanner() {
        return topBanner;
    }

    public void setTopBanner(ShopBannerItem1Model topBanner) {
        this.topBanner = topBanner;
    }

    public ShopBannerItem2Model getMiddleBanner() {
        return middleBanner;
    }

    public void setMiddleBanner(ShopBannerItem2Model middleBanner) {
        this.middleBanner = middleBanner;
    }

    public ShopBannerItem1Model getBottomBanner() {
        return bottomBanner;
    }

    public void setBottomBanner(ShopBannerItem1Model bottomBanner) {
        this.bottomBanner = bottomBanner;
    }
}
