/*
 * Holds one trend entry from the feed, filled in through its setters by RssHandler's reflection,
 * and exposes it as a SearchItem. getUrl prefers the news article URL and falls back to the link.
 * Equality and hashing depend on the title alone.
 */
package com.cysanix.launcher.search.googletrends;

import com.cysanix.launcher.search.SearchItem;

public class TrendingItem implements SearchItem {
	String mTitle;
	String mDescription;
	String mLink;
	String mPubDate;
	String mPicture;
	String mTraffic;
	String mNewsItemUrl;

	@Override
	public int getExecuteType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getPubDate() {
		return mPubDate;
	}

	public void setPubDate(String pubDate) {
		this.mPubDate = pubDate;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String picture) {
		this.mPicture = picture;
	}

	public String getTraffic() {
		return mTraffic;
	}

	public void setTraffic(String traffic) {
		this.mTraffic = traffic;
	}

	public String getNewsItemUrl() {
		return mNewsItemUrl;
	}

	public void setNewsItemUrl(String newsItemUrl) {
		this.mNewsItemUrl = newsItemUrl;
	}
	@Override
	public String getUrl() {
		// An empty string counts as absent: newsItemUrl "" with link "a" returns "a".
		return mNewsItemUrl != null && !"".equals(mNewsItemUrl) ? mNewsItemUrl : mLink;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares titles with any SearchItem, not only another TrendingItem; a null title makes
		// this item unequal to everything, itself included.
		if (obj != null && obj instanceof SearchItem && getTitle() != null) {
			return getTitle().equals(((SearchItem) obj).getTitle());
		}

		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the title is hashed, which keeps this consistent with equals; a null title gives 31
		// * 1 + 0 = 31.
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		return result;
	}

}
