/*
 * Sends one statistics event to the server as a MarketInfoTask whose request carries an event type
 * and an optional click id, both added in addRequestParams.
 */
package com.cysanix.launcher.usersettings;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatisticsSender extends MarketInfoTask {

	public static final String SEND_URL = "/statistics/insertStatisticsData";

	public static final String PARAM_TYPE = "type";
	public static final String PARAM_CLICKID = "clickId";

	public static final String TYPE_TICKER = "TICKER";
	public static final String TYPE_CONTENTS = "CONTENTS";
	public static final String TYPE_BANNER = "BANNER";
    public static final String TYPE_HOMEBANNER = "HOMEBANNER";
	public static final String TYPE_NOTIFICATION = "NOTIFICATION";
	public static final String TYPE_NOTICE = "NOTICE";

	private String type;
	/**
	 * -1 means no click id; only values of zero or more are sent.
	 */
	private int clickId = -1;

	public StatisticsSender(int requestType, String type, int clickId,
			TaskCallback<HashMap<String, String>> callback) {
		super(requestType, callback);
		this.type = type;
		this.clickId = clickId;
	}

	/**
	 * Adds type only when non-null and clickId only when non-negative; e.g. 5 is sent as the
	 * string "5", and -1 is left out.
	 */
	@Override
	protected void addRequestParams(List<NameValuePair> params) {
		if (type != null)
			params.add(new BasicNameValuePair(PARAM_TYPE, type));
		if (clickId > -1)
			params.add(new BasicNameValuePair(PARAM_CLICKID, String.valueOf(clickId)));
	}
}
