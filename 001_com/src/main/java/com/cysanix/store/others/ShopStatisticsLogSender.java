/*
 * Sends one statistics entry, an enum category name plus an id, through StatisticsSender, with one
 * static response handler shared by every call. Encoding and JSON errors thrown while sending go
 * to that handler's failure path, as do responses whose result code is not 1, so every failure
 * ends in the same log line.
 */
package com.cysanix.store.others;

import android.content.Context;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.model.HttpResponseData;

import com.cysanix.store.common.statistics.StatisticsSender;

import dravonia.yatoyato.ennlibs.util.log.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ShopStatisticsLogSender {

	private static final String TAG = ShopStatisticsLogSender.class.getSimpleName();

	public enum LogCategory {
		CONTENTS, BANNER, NOTICE, HOMEBANNER, CARDBANNER, CARDCONTENTS, NOTIFICATION, TICKER
	}

	private static final MemberRequestHandler sendHandler = new MemberRequestHandler();

	public static void sendLog(LogCategory category, long id, Context context) {
		try {
			// The enum's default toString yields the constant name, so HOMEBANNER is sent as
			// "HOMEBANNER".
			StatisticsSender.send(category.toString(), id, context, sendHandler);
		} catch (UnsupportedEncodingException e) {
			sendHandler.onFailure(e);
		} catch (JSONException e) {
			sendHandler.onFailure(e);
		}
	}

	private static class MemberRequestHandler extends HttpRespParseHandler {

		private static final String FULL_TAG = TAG + "." + MemberRequestHandler.class.getSimpleName();

		public MemberRequestHandler() {
			// Passes HttpResponseData.class to the parent, matching the type onSuccess receives.
			super(HttpResponseData.class);
		}

		@Override
		public void onSuccess(HttpResponseData parsedData) {
			final HttpResponseData resData = parsedData;
			// Any result code other than 1 is treated as a failure.
			if (!(resData.getResultCode() == 1)) {
				onFailure(new Exception("Fail: Unknown result."));
				return;
			}

		}

		@Override
		public void onFailure(Exception e) {
			// Failures are only logged here, and the exception's details are not included.
			Logger.log(FULL_TAG, "onFailure: The statistics data was not sended.");
		}
	}
}
