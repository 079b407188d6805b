/*
 * Serializable holder of one news entry: an image link, text, a tag list, a link, a type, a
 * category and a subcategory. Unlike the box types, it has no @SerializedName annotations.
 */
package com.lanritro.smartpage.dataframework.model.box.news;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsItem implements Serializable
{
	private String mImageUrl;
	private String mText;
	/**
	 * Null until setmTagList is called. The getter returns this same list, so a caller that
	 * changes it changes the item.
	 */
	private ArrayList<String> mTagList;
	private String mUrl;
	private String mType;
	private String mCategory;
	private String mSubcategory;

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public ArrayList<String> getmTagList() {
		return mTagList;
	}

	public void setmTagList(ArrayList<String> mTagList) {
		this.mTagList = mTagList;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmCategory() {
		return mCategory;
	}

	public void setmCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public String getmSubcategory() {
		return mSubcategory;
	}

	public void setmSubcategory(String mSubcategory) {
		this.mSubcategory = mSubcategory;
	}
}
