package com.dream.DrLibrary.uDataSet;

import android.os.Handler;

import com.dream.DrLibrary.uDataProcessor.uParser.uParser;

import java.io.Serializable;

/**
 * A request on its way: the request, the parser of its answer, the handler told of the outcome,
 * the request type (0 text, 1 download, 2 upload, 3 socket) and, once answered, the response.
 */
public class uQuery implements Serializable {
	private uRequestParam requestParam;
	private transient uParser parser;
	private transient Handler handler;
	private int requestType;
	private uResponseParamData responseParam;

	public uQuery() {
	}

	public uQuery(uRequestParam requestParam, uParser parser, Handler handler, int requestType) {
		this.requestParam = requestParam;
		this.parser = parser;
		this.handler = handler;
		this.requestType = requestType;
	}

	public uRequestParam GetRequestParam() {
		return requestParam;
	}

	public void SetRequestParam(uRequestParam requestParam) {
		this.requestParam = requestParam;
	}

	public uParser GetParser() {
		return parser;
	}

	public void SetParser(uParser parser) {
		this.parser = parser;
	}

	public Handler GetHandler() {
		return handler;
	}

	public void SetHandler(Handler handler) {
		this.handler = handler;
	}

	public int GetRequestType() {
		return requestType;
	}

	public void SetRequestType(int requestType) {
		this.requestType = requestType;
	}

	public uResponseParamData GetResponseParam() {
		return responseParam;
	}

	public void SetResponseParam(uResponseParamData responseParam) {
		this.responseParam = responseParam;
	}
}
