package com.cysanix.launcher.search;

/**
 * A word in the search history or the "popular now" list: its title, and the URL that opens it
 * (null for a word that is searched as typed).
 */
public interface SearchItem {
	int getExecuteType();

	String getTitle();

	String getUrl();
}
