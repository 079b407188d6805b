/*
 * Serializable holder of one ranked news entry: a rank, a title, a link and an image link. It
 * carries no @SerializedName annotations, so any JSON binding goes by the field names as written,
 * image_url included.
 */
package com.lanritro.smartpage.dataframework.network.response;

import java.io.Serializable;

public class ResNewNateNewsItem implements Serializable
{
	private int rank;
	private String title;
	private String url;
	private String image_url;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
