/*
 * Holds a card category with an index, a title and a badge check date; setters return this so
 * calls can be chained.
 */
package com.cysanix.store.model.item;

public class ShopCardCategoryModel {

	/**
	 * Placeholder with index -1 and an empty title, for use where no real category is available.
	 */
	public static ShopCardCategoryModel NULL_SHOP_CARD_CATEGORY_MODEL = new ShopCardCategoryModel()
			.setIdx(-1)
			.setTitle("");

	private long idx;
	private String title;
	private long nBadgeCheckDate;

	public long getIdx() {
		return idx;
	}

	public ShopCardCategoryModel setIdx(long idx) {
		this.idx = idx;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public ShopCardCategoryModel setTitle(String title) {
		this.title = title;
		return this;
	}

	public long getnBadgeCheckDate() {
		return nBadgeCheckDate;
	}

	public ShopCardCategoryModel setnBadgeCheckDate(long nBadgeCheckDate) {
		this.nBadgeCheckDate = nBadgeCheckDate;
		return this;
	}
}
