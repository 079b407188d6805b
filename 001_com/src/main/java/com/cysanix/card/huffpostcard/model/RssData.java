/*
 * Holds a tag plus an ordered, growable list of RSS items; callers fill it through addItem and
 * read entries by index or as a whole.
 */
package com.cysanix.card.huffpostcard.model;

import java.util.ArrayList;

public class RssData {
	private String mRssTag = null;
	private ArrayList<RssItem> mListRssItem = new ArrayList<RssItem>();
	
	public RssData(String tag) {
		mRssTag = tag;
	}
	
	public String getTag() {
		return mRssTag;
	}
	
	public RssItem getItem(int idx) {
		return mListRssItem != null ? mListRssItem.get(idx) : null;
	}
	
	/**
	 * Returns the field itself, so changes by the caller alter this object's items.
	 */
	public ArrayList<RssItem> getItem() {
		return mListRssItem;
	}
	
	public void addItem(RssItem item) {
		mListRssItem.add(item);
	}
	
	public int getItemSize() {
		return mListRssItem != null ? mListRssItem.size() : 0;
	}

}
