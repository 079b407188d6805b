package com.cysanix.card.huffpostcard.model;

/**
 * A news category (or feed of an edition) in the card's list: its index, shown name and whether
 * the user shows it.
 */
public class CategoryInfo {
	private final int mIndex;
	private final String mName;
	private boolean mEnabled;

	public CategoryInfo(int index, String name, boolean enabled) {
		mIndex = index;
		mName = name;
		mEnabled = enabled;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
