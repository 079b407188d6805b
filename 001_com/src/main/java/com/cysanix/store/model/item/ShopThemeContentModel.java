/*
 * Holds one theme item from the shop: its content type and subtype, title, price, size, package,
 * thumbnail and market URLs, new flag, and a local install state. getBadgeType derives the badge
 * from the two type fields each time it is called instead of storing it.
 */
package com.cysanix.store.model.item;

import com.cysanix.store.intent.ThemeStateChecker;
import com.cysanix.store.intent.ThemeStateChecker.ThemeState;

public class ShopThemeContentModel {
	private static final String TOKEN_YES = "Y";
	private static final String TOKEN_NO = "N";

	public enum ContentsType {
		THEME, LIVE, MULTI;
	}

	public enum SubContentsType {
		NORMALTHEME, THEMEPLUS;
	}

	/**
	 * Order matters: each base badge is followed by its PLUS variant, so getType can step to the
	 * variant by adding one to the ordinal.
	 */
	public enum BadgeType {
		NONE, PLUS, THEME, THEME_PLUS, LIVE, LIVE_PLUS, MULTI, MULTI_PLUS;

		static BadgeType getType(ContentsType contentsType, SubContentsType subContentsType) {
			BadgeType result = NONE;

			// A null contentsType makes this switch throw NullPointerException.
			switch (contentsType) {
			case THEME:
				result = THEME;
				break;
			case LIVE:
				result = LIVE;
				break;
			case MULTI:
				result = MULTI;
				break;
			}

			// Example: LIVE at ordinal 4 with THEMEPLUS becomes ordinal 5, LIVE_PLUS; with no base
			// type, NONE becomes PLUS.
			if (subContentsType == SubContentsType.THEMEPLUS) {
				result = BadgeType.values()[result.ordinal() + 1];
			}

			return result;
		}
	}

	private long idx;
	private ContentsType contentsType;
	private SubContentsType subContentsType;
	private String title;
	private String price;
	private long size;
	private String packageName;
	private String thumbUrl;
	private String marketUrl;
	private boolean newBadgeFlag;

	// state
	private ThemeState mState = ThemeState.UNINSTALLED;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public ContentsType getContentsType() {
		return contentsType;
	}

	public void setContentsType(ContentsType contentsType) {
		this.contentsType = contentsType;
	}

	public SubContentsType getSubContentsType() {
		return subContentsType;
	}

	public void setSubContentsType(SubContentsType subContentsType) {
		this.subContentsType = subContentsType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	public boolean isNewBadgeFlag() {
		return newBadgeFlag;
	}

	/**
	 * True only for the exact token "Y"; null or any other text gives false.
	 */
	public void setNewBadgeFlag(String newBadgeFlagToken) {
		this.newBadgeFlag = TOKEN_YES.equals(newBadgeFlagToken);
	}

	public BadgeType getBadgeType() {
		return BadgeType.getType(contentsType, subContentsType);
	}

	public ThemeStateChecker.ThemeState getState() {
		return mState;
	}

	public void setState(ThemeState state) {
		mState = state;
	}
}
