/*
 * Gson-mapped, serializable pair of strings read from the JSON keys contentsURL and oneStorePID,
 * with plain accessors and no checks; either stays null when its key is absent.
 */
package com.lanritro.smartpage.dataframework.model.box.contents;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentsTemplateItemExternalLink implements Serializable
{
	@SerializedName("contentsURL")
	private String contentsURL;
	
	@SerializedName("oneStorePID")
	private String oneStorePID;

	public String getContentsURL() {
		return contentsURL;
	}

	public void setContentsURL(String contentsURL) {
		this.contentsURL = contentsURL;
	}

	public String getOneStorePID() {
		return oneStorePID;
	}

	public void setOneStorePID(String oneStorePID) {
		this.oneStorePID = oneStorePID;
	}

}
