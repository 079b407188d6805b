/*
 * Pairs a tag string with a URL string; both are fixed at construction, since the class offers
 * only getters.
 */
package com.cysanix.card.huffpostcard.model;

public class RssDataInfo {
	private String mRssDataTag = null;
	private String mRssDataUrl = null;
	
	
	public RssDataInfo(String rssDataTag, String rssDataUrl) {
		mRssDataTag = rssDataTag;
		mRssDataUrl = rssDataUrl;
	}
	
	public String getRssDataTag() {
		return mRssDataTag;
	}

	public String getRssDataUrl() {
		return mRssDataUrl;
	}

}
