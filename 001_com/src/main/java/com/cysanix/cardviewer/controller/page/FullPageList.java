package com.cysanix.cardviewer.controller.page;

import java.util.ArrayList;

/**
 * The full card pages of the pager in page order (list index i is pager page i + 1), each found by
 * its key (the card's row id) or its card id.
 */
public class FullPageList<T> extends ArrayList<T> {
	private final ArrayList<Long> mKeys = new ArrayList<Long>();
	private final ArrayList<String> mCardIds = new ArrayList<String>();

	public void put(long key, T page, String cardId) {
		add(page);
		mKeys.add(key);
		mCardIds.add(cardId);
	}

	public boolean containsKey(long key) {
		return mKeys.contains(key);
	}

	public boolean containsCardId(String cardId) {
		return mCardIds.contains(cardId);
	}

	/** The list index of the card's page, -1 when it has none. */
	public int indexOfCardId(String cardId) {
		return mCardIds.indexOf(cardId);
	}

	public T findByKey(long key) {
		int index = mKeys.indexOf(key);
		return index < 0 ? null : get(index);
	}

	public void replace(long key, T page) {
		int index = mKeys.indexOf(key);
		if (index >= 0) {
			set(index, page);
		}
	}

	public void removeByKey(long key) {
		int index = mKeys.indexOf(key);
		if (index >= 0) {
			remove(index);
			mKeys.remove(index);
			mCardIds.remove(index);
		}
	}

	/** The page index the next page takes (pages count from 1). */
	public int getNextIndex() {
		return size() + 1;
	}

	@Override
	public void clear() {
		super.clear();
		mKeys.clear();
		mCardIds.clear();
	}
}
