/*
 * Holds one banner entry: an index, a thumbnail URL, and a link whose meaning is given by its link
 * type.
 */
package com.cysanix.store.model.item;

public class ShopBannerItem1Model {
	public enum BannerWhere {
		NORMAL, CARD;
	}

	/**
	 * Link kinds shared with ShopBannerItem2Model, which reuses this enum for both of its sides.
	 */
	public enum BannerLinkType {
		REG_URL, ETC_URL, MarketSearch, MarketDetail;
	}

	private long idx;
	private String thumbUrl;
	private BannerLinkType linkType;
	private String link;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public BannerLinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(BannerLinkType linkType) {
		this.linkType = linkType;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
