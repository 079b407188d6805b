/*
 * Carries the same type, image, link and position fields as BannerInfo, without its banner and
 * category indexes. Values are stored as set, and unset fields stay null or 0.
 */
package com.cysanix.cardviewer.model;

/**
 * A banner of the card catalogue: its image, link and place.
 */
public class BannerItem {
	private String bannerType;
	private String imageUrl;
	private String link;
	/**
	 * Kept as given; nothing here bounds or orders it.
	 */
	private int positionNo;

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getPositionNo() {
		return positionNo;
	}

	public void setPositionNo(int positionNo) {
		this.positionNo = positionNo;
	}

}
