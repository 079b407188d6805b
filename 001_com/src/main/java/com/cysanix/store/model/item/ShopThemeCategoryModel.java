/*
 * Holds a theme category with an index, a category type, a title and a badge check date; setters
 * return this for chaining.
 */
package com.cysanix.store.model.item;

import com.cysanix.store.tab.CategoryType;

public class ShopThemeCategoryModel {

	/**
	 * Placeholder category with index -1, an empty title, and the type resolved from the
	 * "RECOMMEND" code.
	 */
	public static final ShopThemeCategoryModel NULL_SHOP_THEME_CATEGORY_MODEL = new ShopThemeCategoryModel()
			.setIdx(-1)
			.setCategoryType("RECOMMEND")
			.setTitle("");

	private long idx;
	private CategoryType categoryType;
	private String title;
	private long nBadgeCheckDate;

	public long getIdx() {
		return idx;
	}

	public ShopThemeCategoryModel setIdx(long idx) {
		this.idx = idx;
		return this;
	}

	public CategoryType getCategoryType() {
		return categoryType;
	}

	/**
	 * Takes the type as a code string and stores whatever CategoryType.getValue returns for it.
	 */
	public ShopThemeCategoryModel setCategoryType(String categoryTypeCode) {
		this.categoryType = CategoryType.getValue(categoryTypeCode);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public ShopThemeCategoryModel setTitle(String title) {
		this.title = title;
		return this;
	}

	public long getnBadgeCheckDate() {
		return nBadgeCheckDate;
	}

	public ShopThemeCategoryModel setnBadgeCheckDate(long nBadgeCheckDate) {
		this.nBadgeCheckDate = nBadgeCheckDate;
		return this;
	}
}
