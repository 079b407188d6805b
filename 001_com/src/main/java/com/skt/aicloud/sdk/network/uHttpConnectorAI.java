package com.skt.aicloud.sdk.network;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;

/** The AI cloud's HTTP connector: the library's connector with the SDK's thread pool size. */
public class uHttpConnectorAI extends uHttpConnector {
	public uHttpConnectorAI(int threadPoolSize) {
		super(threadPoolSize);
	}
}
