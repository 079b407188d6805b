/*
 * Gson-mapped, serializable holder for one block of contents: a type string, an order number and
 * its list of items, each read from JSON by the key in its annotation.
 */
package com.lanritro.smartpage.dataframework.model.box.contents;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentsTemplate implements Serializable
{
	@SerializedName("contentsType")
	private String contentsType;
	
	@SerializedName("order")
	private int order;
	
	/**
	 * The JSON key is "contents" while the field and its accessors say contentsList, so a rename
	 * must keep this annotation value.
	 */
	@SerializedName("contents")
	private ArrayList<ContentsTemplateItem> contentsList;

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ArrayList<ContentsTemplateItem> getContentsList() {
		return contentsList;
	}

	public void setContentsList(ArrayList<ContentsTemplateItem> contentsList) {
		this.contentsList = contentsList;
	}
}
