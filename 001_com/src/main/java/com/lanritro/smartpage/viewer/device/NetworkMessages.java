/*
 * Chooses the network error message to show the user. The airplane-mode message is used only when
 * neither mobile data nor Wi-Fi is in use and airplane mode is on; every other case gets the
 * general network message. One method returns the text and the other returns the string resource
 * id, using the same branching.
 */
package com.lanritro.smartpage.viewer.device;

import android.content.Context;

import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.viewer.R;

public class NetworkMessages {

	public static String networkErrorMsg(Context context) {
		String msg = "";
		if (!NetworkStatusUtil.use3GnWifi(context)) {
			if (NetworkStatusUtil.isAirplaneMode(context)) {
				msg = context.getString(R.string.network_error_by_airplainmode);
			} else {
				msg = context.getString(R.string.network_error_by_network);
			}
		} else {
			msg = context.getString(R.string.network_error_by_network);
		}
		return msg;
	}

	public static int networkErrorMsgResource(Context context) {
		int resId = R.string.network_error_by_network;
		if (!NetworkStatusUtil.use3GnWifi(context)) {
			if (NetworkStatusUtil.isAirplaneMode(context)) {
				resId = R.string.network_error_by_airplainmode;
			} else {
				resId = R.string.network_error_by_network;
			}
		} else {
			resId = R.string.network_error_by_network;
		}
		return resId;
	}
}
