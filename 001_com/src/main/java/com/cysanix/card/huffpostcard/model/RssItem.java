/*
 * Holds one article's fields, with the publication time in epoch milliseconds (0 when the loader
 * could not read a date).
 */
package com.cysanix.card.huffpostcard.model;

/**
 * One article of a news feed: title, link, picture, publication time (ms) and summary.
 */
public class RssItem implements Cloneable {
	private String mTitle;
	private String mLink;
	private String mPicture;
	private long mPubDate;
	private String mDescription;

	public RssItem(String title, String link, String picture, long pubDate, String description) {
		mTitle = title;
		mLink = link;
		mPicture = picture;
		mPubDate = pubDate;
		mDescription = description;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getLink() {
		return mLink;
	}

	public String getPicture() {
		return mPicture;
	}

	public long getPubDate() {
		return mPubDate;
	}

	public String getDescription() {
		return mDescription;
	}

	@Override
	public RssItem clone() {
		// Builds a new item from the same field values, so the strings are shared, not copied.
		// super.clone is not used, so no CloneNotSupportedException can arise.
		return new RssItem(mTitle, mLink, mPicture, mPubDate, mDescription);
	}
}
