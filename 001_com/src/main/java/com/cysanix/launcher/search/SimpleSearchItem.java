/*
 * Search item made of a title only, with execute type 0 and no URL.
 */
package com.cysanix.launcher.search;

public class SimpleSearchItem implements SearchItem {

	private String title;

	public SimpleSearchItem(String title) {
		this.title = title;
	}
	
	@Override
	public int getExecuteType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getUrl() {
		return null;
	}
	
	/**
	 * Equality compares titles against any SearchItem, and hashCode is built from the same title,
	 * so items with equal titles match.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof SearchItem)) return false;
		return getTitle().equals(((SearchItem)o).getTitle());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
}
