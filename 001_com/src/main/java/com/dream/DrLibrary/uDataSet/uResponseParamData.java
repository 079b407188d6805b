package com.dream.DrLibrary.uDataSet;

import java.io.Serializable;

/** What came back for a request: its name, its parsed values and the HTTP code. */
public class uResponseParamData implements Serializable {
	private String queryName;
	private uValueElement element;
	private int responseCode;

	public String GetQueryName() {
		return queryName;
	}

	public void SetQueryName(String queryName) {
		this.queryName = queryName;
	}

	public uValueElement GetElement() {
		return element;
	}

	public void SetElement(uValueElement element) {
		this.element = element;
	}

	public int GetResponseCode() {
		return responseCode;
	}

	public void SetResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
