/*
 * Base type for boxes bound from JSON by Gson. Each field carries @SerializedName with its JSON
 * key, so renaming a Java field keeps the mapping, but changing an annotation string changes which
 * key is read. Subclasses such as ContentsBox add their own keys.
 */
package com.lanritro.smartpage.dataframework.model.box;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CTSBXT implements Serializable
{
	@SerializedName("id")
	private String id;

	@SerializedName("iconUploaded")
	private String iconUploaded;

	@SerializedName("iconImageUrl")
	private String iconImageUrl;

	/**
	 * A missing "order" key leaves this int at 0, while the String fields stay null.
	 */
	@SerializedName("order")
	private int order;

	@SerializedName("title")
	private String title;

	@SerializedName("type")
	private String type;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIconUploaded() {
		return iconUploaded;
	}

	public void setIconUploaded(String iconUploaded) {
		this.iconUploaded = iconUploaded;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
