package com.cysanix.store.common.statistics;

import android.content.Context;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.cysanix.store.common.api.StoreApi;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Sends one statistics entry (type and clicked id) to the store server; the caller's handler gets
 * the answer.
 */
public class StatisticsSender {

	public static int send(String type, long id, Context context, HttpRespParseHandler handler)
			throws UnsupportedEncodingException, JSONException {
		return StoreApi.insertStatisticsData(type, id, context, handler);
	}
}
