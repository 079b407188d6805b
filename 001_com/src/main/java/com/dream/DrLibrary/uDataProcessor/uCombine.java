package com.dream.DrLibrary.uDataProcessor;

import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParam;
import com.dream.DrLibrary.uDataSet.uValueElement;

import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

/**
 * A service's wire format: how a request is written (query string, POST body, socket bytes),
 * which headers go with it, and how a parsed answer is stored on the query.
 */
public abstract class uCombine {
	public abstract String MakePostData(uQuery squery);

	public abstract String MakeGetData(uQuery squery);

	public abstract void MakeQueryData(uQuery squery, Object oinput);

	public abstract String MakeUpRequestQuery(uRequestParam oRequestParam);

	public abstract ByteBuffer MakeUpTcpRequestQuery(uRequestParam oRequestParam);

	public abstract void MakeUpResponseData(uQuery apiQuery, Object oResponse);

	public abstract boolean SetHttpProperties(HttpURLConnection connection, uValueElement oHeader);
}
