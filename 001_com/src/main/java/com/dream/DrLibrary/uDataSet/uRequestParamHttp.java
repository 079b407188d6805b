/*
 * The HTTP form of a request, which uHttpConnectThread reads to build the URL, the method and the
 * Content-Type; its header tree goes to the combine's SetHttpProperties.
 */
package com.dream.DrLibrary.uDataSet;

/** An HTTP request: URL, method (0 GET, 1 POST), text type (0 JSON, 1 XML) and headers. */
public class uRequestParamHttp extends uRequestParam {
	private String url;
	/**
	 * Only 1 selects POST; any other value sends GET, with the combine's data added to the URL.
	 */
	private int httpMethodType;
	/**
	 * Read only for a POST that has no Content-Type yet: 0 gives JSON, any other value XML, both
	 * in UTF-8.
	 */
	private int textType;
	private uValueElement httpProperties;

	public uRequestParamHttp(String queryName) {
		super(queryName);
	}

	public String GetURL() {
		return url;
	}

	public void SetURL(String url) {
		this.url = url;
	}

	public int GetHttpMethodType() {
		return httpMethodType;
	}

	public void SetHttpMethodType(int httpMethodType) {
		this.httpMethodType = httpMethodType;
	}

	public int GetTextType() {
		return textType;
	}

	public void SetTextType(int textType) {
		this.textType = textType;
	}

	public uValueElement GetHttpProperties() {
		return httpProperties;
	}

	public void SetHttpProperties(uValueElement httpProperties) {
		this.httpProperties = httpProperties;
	}
}
