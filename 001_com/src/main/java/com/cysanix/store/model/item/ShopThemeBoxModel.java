/*
 * Holds one theme box: its index, box type, title, more flag, search keyword, detail object and
 * list of theme contents.
 */
package com.cysanix.store.model.item;

import java.util.List;

public class ShopThemeBoxModel {

	/**
	 * Box layout codes; ShopCardBoxModel imports this same enum for its box type.
	 */
	public enum BoxTypeCode {
		HIGHLIGHT, EMPHASIS_2, EMPHASIS_3, NORMAL;
	}

	private static final String TOKEN_YES = "Y";
	@SuppressWarnings("unused") private static final String TOKEN_NO = "N";

	private long idx;
	private BoxTypeCode boxTypeCode;
	private String title;
	private boolean moreFlag;
	private String searchKeyword;

	/**
	 * Shares ShopBoxDetailObjectModel with the card box, so colors and background images are
	 * described the same way.
	 */
	private ShopBoxDetailObjectModel themeBoxDetailObject;
	private List<ShopThemeContentModel> contentsList;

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
	 * True only for the exact token "Y"; null or any other text gives false.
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

	public ShopBoxDetailObjectModel getThemeboxDetailObject() {
		return themeBoxDetailObject;
	}

	public void setThemeboxDetailObject(ShopBoxDetailObjectModel themeBoxDetailObject) {
		this.themeBoxDetailObject = themeBoxDetailObject;
	}

	public List<ShopThemeContentModel> getContentsList() {
		return contentsList;
	}

	/**
	 * Stores the given list by reference; it is not copied.
	 */
	public void setContentsList(List<ShopThemeContentModel> contentsList) {
		this.contentsList = contentsList;
	}
}
