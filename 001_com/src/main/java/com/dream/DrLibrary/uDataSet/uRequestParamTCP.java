package com.dream.DrLibrary.uDataSet;

/** A TCP socket request: the host and port it goes to. */
public class uRequestParamTCP extends uRequestParam {
	private final String ip;
	private final int port;

	public uRequestParamTCP(String ip, int port, String queryName) {
		super(queryName);
		this.ip = ip;
		this.port = port;
	}

	public String GetIP() {
		return ip;
	}

	public int GetPort() {
		return port;
	}
}
