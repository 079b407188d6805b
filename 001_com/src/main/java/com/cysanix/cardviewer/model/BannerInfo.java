/*
 * Plain holder for one banner's fields as a parser or screen sets them. Nothing is validated or
 * derived, so unset ints read 0 and unset strings read null.
 */
package com.cysanix.cardviewer.model;

/**
 * A banner of the notice and guide screens: its image, link and place in a category.
 */
public class BannerInfo {
	private int idx;
	/**
	 * Index of the category the banner belongs to, kept apart from the banner's own idx.
	 */
	private int categoryIdx;
	private String bannerType;
	private String imageUrl;
	private String link;
	/**
	 * Stored as given; nothing here sorts by it or checks its range.
	 */
	private int positionNo;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getCategoryIdx() {
		return categoryIdx;
	}

	public void setCategoryIdx(int categoryIdx) {
		this.categoryIdx = categoryIdx;
	}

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
