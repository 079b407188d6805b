package com.dream.DrLibrary.uDataProcessor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.DrLibrary.uDataSet.uQuery;

/**
 * Runs one query on its own thread and reports to the query's handler: 17 with the answer, or an
 * error code (0 no connection, 1 timeout, 2 host error, 32 parse error). The query goes in the
 * message data under "Value".
 */
public abstract class uConnectThread extends Thread {
	public static final int CONNECT_FAIL = 0;
	public static final int CONNECT_TIMEOUT = 1;
	public static final int CONNECT_HOST_ERROR = 2;
	public static final int PARSER_DOWNLOAD_ERROR = 32;
	public static final int PARSER_DOWNLOAD_END = 17;

	protected uQuery mQuery;

	public void SetQuery(uQuery query) {
		mQuery = query;
	}

	public uQuery GetQuery() {
		return mQuery;
	}

	/** Does the request and returns the code to report. */
	protected abstract int Process(uQuery query);

	@Override
	public void run() {
		int code = Process(mQuery);
		SendMessage(mQuery, code);
	}

	public static void SendMessage(uQuery query, int code) {
		Handler handler = query == null ? null : query.GetHandler();
		if (handler == null) return;
		Message msg = handler.obtainMessage(code);
		Bundle data = new Bundle();
		data.putSerializable("Value", query);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
