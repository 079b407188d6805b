/*
 * Base of every request kept in a uQuery: a name, the value tree to send, the combine that formats
 * it, and a connect timeout read by both connectors.
 */
package com.dream.DrLibrary.uDataSet;

import com.dream.DrLibrary.uDataProcessor.uCombine;

import java.io.Serializable;

/** One request: its name, the values it sends and the combine that formats it. */
public class uRequestParam implements Serializable {
	private String queryName;
	private uValueElement element;
	/**
	 * Transient, so it is not part of the serialized form; a copy read back from serialization has
	 * no combine.
	 */
	private transient uCombine combine;
	/**
	 * In milliseconds. The HTTP thread uses it for both the connect and the read timeouts, and the
	 * TCP connector for the socket connect.
	 */
	private int connectTimeout = 10 * 1000;

	public uRequestParam(String queryName) {
		this.queryName = queryName;
	}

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

	public uCombine GetCombine() {
		return combine;
	}

	public void SetCombine(uCombine combine) {
		this.combine = combine;
	}

	public int GetConnectTimeout() {
		return connectTimeout;
	}

	public void SetConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
