/*
 * Extends CTSBXT with a title link, a news id and a list of content templates. Gson reads them
 * from the "titleUrl", "newsID" and "contentsTemplate" keys, alongside the inherited ones.
 */
package com.lanritro.smartpage.dataframework.model.box.contents;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.model.box.CTSBXT;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentsBox extends CTSBXT implements Serializable
{
	@SerializedName("titleUrl")
	private String titleUrl;

	@SerializedName("newsID")
	private String newsID;

	/**
	 * Null when the JSON lacks the key; otherwise Gson builds each ContentsTemplate element from
	 * the matching array entry.
	 */
	@SerializedName("contentsTemplate")
	private ArrayList<ContentsTemplate> contentsTemplate;


	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public ArrayList<ContentsTemplate> getContentsTemplate() {
		return contentsTemplate;
	}

	public void setContentsTemplate(ArrayList<ContentsTemplate> contentsTemplate) {
		this.contentsTemplate = contentsTemplate;
	}
}
