package com.cysanix.launcher.search.googletrends;

import com.cysanix.launcher.search.SearchItem;

import java.util.ArrayList;

/**
 * One parsed RSS channel. RssHandler sets the channel elements through set plus the element name;
 * those without a setter are skipped.
 */
public class RssFeed {
	private String title;
	private String link;
	private String description;
	private ArrayList<SearchItem> items = new ArrayList<SearchItem>();

	public void addItem(SearchItem item) {
		items.add(item);
	}

	public ArrayList<SearchItem> getItem() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
