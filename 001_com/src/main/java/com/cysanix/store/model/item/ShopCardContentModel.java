package com.cysanix.store.model.item;

/**
 * One card in a card box as received. A card opens its market page by its market pid.
 */
public class ShopCardContentModel {

	private long idx;
	private String title;
	private String thumbUrl;
	private String marketPid;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getMarketPid() {
		return marketPid;
	}

	public void setMarketPid(String marketPid) {
		this.marketPid = marketPid;
	}
}
