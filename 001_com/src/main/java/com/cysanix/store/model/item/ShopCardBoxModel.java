/*
 * Holds one card box: its index, box type, title, more flag, search keyword, detail object and
 * list of card contents.
 */
package com.cysanix.store.model.item;

import java.util.List;

import com.cysanix.store.model.item.ShopThemeBoxModel.BoxTypeCode;

public class ShopCardBoxModel {

	private long idx;
	/**
	 * The box type enum is declared in ShopThemeBoxModel and shared by both box models.
	 */
	private BoxTypeCode boxTypeCode;
	private String title;
	private boolean moreFlag;
	private String searchKeyword;

	private ShopBoxDetailObjectModel cardboxDetailObject;
	private List<ShopCardContentModel> cardContentsList;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public BoxTypeCode getBoxTypeCode() {
		return boxTypeCode;
	}

	public void setBoxTypeCode(BoxTypeCode boxTypeCode) {
		this.boxTypeCode = boxTypeCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMoreFlag() {
		return moreFlag;
	}

	/**
	 * Only the exact token "Y" sets the flag; "N", null, lowercase "y" or any other text leave it
	 * false.
	 */
	public void setMoreFlag(String moreFlagToken) {
		this.moreFlag = TOKEN_YES.equals(moreFlagToken);
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public ShopBoxDetailObjectModel getCardboxDetailObject() {
		return cardboxDetailObject;
	}

	public void setCardboxDetailObject(ShopBoxDetailObjectModel cardboxDetailObject) {
		this.cardboxDetailObject = cardboxDetailObject;
	}

	public List<ShopCardContentModel> getCardContentsList() {
		return cardContentsList;
	}

	/**
	 * The given list is stored by reference, so later changes to it show through
	 * getCardContentsList.
	 */
	public void setCardContentsList(List<ShopCardContentModel> cardContentsList) {
		this.cardContentsList = cardContentsList;
	}

	/**
	 * Compared against the incoming token by setMoreFlag.
	 */
	private static final String TOKEN_YES = "Y";
	@SuppressWarnings("unused")
	private static final String TOKEN_NO = "N";
}
