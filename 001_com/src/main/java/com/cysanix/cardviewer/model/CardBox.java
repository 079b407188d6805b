/*
 * Gathers what one catalogue list row needs into a single mutable object: labels and flags, the
 * card or banner lists it shows, and three single-card slots. Nothing is derived or checked here,
 * and each getter returns exactly what its setter stored. The lists are held by reference, so
 * changes a caller makes to a list it passed in show through getCardItems and getBannerList.
 */
package com.cysanix.cardviewer.model;

import com.cysanix.cardviewer.controller.page.CardItem;


/**
 * One box of the card catalogue list: a titled group of cards (or banners) of one category.
 */
public class CardBox {
	private String title;
	private int boxType;
	private int categoryIndex;
	private int backgroundColor;
	/**
	 * Set on its own, so nothing here keeps it equal to the size of cardItems.
	 */
	private int count;
	private boolean hasMore;
	private boolean updateOnly;
	private String searchKeyword;
	/**
	 * Both lists stay null until set, so callers must check before iterating.
	 */
	private java.util.ArrayList<CardItem> cardItems;
	private java.util.ArrayList<BannerItem> bannerList;
	/**
	 * The left, center and right slots are apart from cardItems; setting one does not add it to
	 * the list.
	 */
	private CardItem leftItem;
	private CardItem centerItem;
	private CardItem rightItem;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBoxType() {
		return boxType;
	}

	public void setBoxType(int boxType) {
		this.boxType = boxType;
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isUpdateOnly() {
		return updateOnly;
	}

	public void setUpdateOnly(boolean updateOnly) {
		this.updateOnly = updateOnly;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public java.util.ArrayList<CardItem> getCardItems() {
		return cardItems;
	}

	public void setCardItems(java.util.ArrayList<CardItem> cardItems) {
		this.cardItems = cardItems;
	}

	public java.util.ArrayList<BannerItem> getBannerList() {
		return bannerList;
	}

	public void setBannerList(java.util.ArrayList<BannerItem> bannerList) {
		this.bannerList = bannerList;
	}

	public CardItem getLeftItem() {
		return leftItem;
	}

	public void setLeftItem(CardItem leftItem) {
		this.leftItem = leftItem;
	}

	public CardItem getCenterItem() {
		return centerItem;
	}

	public void setCenterItem(CardItem centerItem) {
		this.centerItem = centerItem;
	}

	public CardItem getRightItem() {
		return rightItem;
	}

	public void setRightItem(CardItem rightItem) {
		this.rightItem = rightItem;
	}

}
