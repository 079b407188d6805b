/*
 * Holds a two-part banner, keeping a thumbnail URL, a link type and a link separately for the left
 * and right halves under one index.
 */
package com.cysanix.store.model.item;

import com.cysanix.store.model.item.ShopBannerItem1Model.BannerLinkType;

public class ShopBannerItem2Model {
	private long idx;

	private String leftThumbUrl;
	private String rightThumbUrl;

	/**
	 * Uses the link type enum from ShopBannerItem1Model, so both banner models share the same set
	 * of link kinds.
	 */
	private BannerLinkType leftLinkType;
	private BannerLinkType rightLinkType;

	/**
	 * Each link string goes with the link type on the same side; the fields are independent, so
	 * one side may be set without the other.
	 */
	private String leftLink;
	private String rightLink;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public String getLeftThumbUrl() {
		return leftThumbUrl;
	}

	public void setLeftThumbUrl(String leftThumbUrl) {
		this.leftThumbUrl = leftThumbUrl;
	}

	public String getRightThumbUrl() {
		return rightThumbUrl;
	}

	public void setRightThumbUrl(String rightThumbUrl) {
		this.rightThumbUrl = rightThumbUrl;
	}

	public BannerLinkType getLeftLinkType() {
		return leftLinkType;
	}

	public void setLeftLinkType(BannerLinkType leftLinkType) {
		this.leftLinkType = leftLinkType;
	}

	public BannerLinkType getRightLinkType() {
		return rightLinkType;
	}

	public void setRightLinkType(BannerLinkType rightLinkType) {
		this.rightLinkType = rightLinkType;
	}

	public String getLeftLink() {
		return leftLink;
	}

	public void setLeftLink(String leftLink) {
		this.leftLink = leftLink;
	}

	public String getRightLink() {
		return rightLink;
	}

	public void setRightLink(String rightLink) {
		this.rightLink = rightLink;
	}
}
