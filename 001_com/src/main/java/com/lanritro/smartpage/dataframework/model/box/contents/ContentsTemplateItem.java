/*
 * One item inside a content template, bound by Gson from the keys named in each @SerializedName.
 * It carries identity and classification strings, a title, a tag list, two thumbnail links and a
 * nested ContentsTemplateItemExternalLink object. Every field is set as-is with no checks, and
 * absent keys leave nulls.
 */
package com.lanritro.smartpage.dataframework.model.box.contents;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ContentsTemplateItem implements Serializable
{
	@SerializedName("id")
	private String id;

	@SerializedName("type")
	private String type;

	@SerializedName("category")
	private String category;

	/**
	 * Held as a String, so callers compare text rather than test a boolean.
	 */
	@SerializedName("isApp")
	private String isApp;

	@SerializedName("title")
	private String title;

	/**
	 * The accessors store and return this same list, so changes made through getTagList show in
	 * this item.
	 */
	@SerializedName("tagList")
	private ArrayList<String> tagList;

	@SerializedName("thumbnailUrl")
	private String thumbnailUrl;

	@SerializedName("oneByOneThumbnailUrl")
	private String oneByOneThumbnailUrl;

	/**
	 * Bound as a nested object; null when the key is absent.
	 */
	@SerializedName("externalLink")
	private ContentsTemplateItemExternalLink externalLink;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIsApp() {
		return isApp;
	}

	public void setIsApp(String isApp) {
		this.isApp = isApp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<String> tagList) {
		this.tagList = tagList;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getOneByOneThumbnailUrl() {
		return oneByOneThumbnailUrl;
	}

	public void setOneByOneThumbnailUrl(String oneByOneThumbnailUrl) {
		this.oneByOneThumbnailUrl = oneByOneThumbnailUrl;
	}

	public ContentsTemplateItemExternalLink getExternalLink() {
		return externalLink;
	}

	public void setExternalLink(ContentsTemplateItemExternalLink externalLink) {
		this.externalLink = externalLink;
	}
}
