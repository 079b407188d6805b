/*
 * Holds one link button: its position, title, link type, URL, store target, search keyword and
 * image URL.
 */
package com.cysanix.store.model.item;

public class ShopLinkButtonModel {
	/**
	 * Null object: an anonymous subclass whose isNull returns true and whose fields all stay null,
	 * so callers can test isNull instead of comparing with null.
	 */
	public static ShopLinkButtonModel NULL_SHOP_LINK_BUTTON_MODEL = new ShopLinkButtonModel() {
		@Override
		public boolean isNull() {
			return true;
		}
	};

	/**
	 * Side of the box the button is placed on.
	 */
	public enum ButtonPosition {
		LEFT, RIGHT;
	}

	public enum ButtonLinkType {
		WebLink, Store;
	}

	/**
	 * Picks between the two store targets, a market search or a market detail page.
	 */
	public enum ButtonLinkStoreSelect {
		MarketSearch, MarketDetail;
	}

	private ButtonPosition btnPosition;
	private String title;
	private ButtonLinkType linkType;
	private String linkUrl;
	private ButtonLinkStoreSelect linkSelect;
	private String searchKeyword;
	private String imageUrl;

	public ButtonPosition getBtnPosition() {
		return btnPosition;
	}

	public void setBtnPosition(ButtonPosition btnPosition) {
		this.btnPosition = btnPosition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ButtonLinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(ButtonLinkType linkType) {
		this.linkType = linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public ButtonLinkStoreSelect getLinkSelect() {
		return linkSelect;
	}

	public void setLinkSelect(ButtonLinkStoreSelect linkSelect) {
		this.linkSelect = linkSelect;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * False for every instance except the null object above.
	 */
	public boolean isNull() {
		return false;
	}
}
