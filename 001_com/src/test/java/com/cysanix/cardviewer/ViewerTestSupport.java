package com.cysanix.cardviewer;

import com.cysanix.cardviewer.attendancecheck.AppPreferences;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

/** What the card viewer's tests share: a viewer started over and its server. */
public final class ViewerTestSupport {

	/**
	 * Resets the framework's and the viewer's singletons (they still hold the last test's
	 * application), starts the viewer's server and points the viewer at it (dev_http_server_url).
	 */
	public static CardViewerServer startServer() throws Exception {
		CfwTestSupport.resetSingletons();
		for (Class<?> c : new Class<?>[] { UserInfo.class, AppPreferences.class, CardContractManager.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		PageController.getInstance().clear();
		CardViewerServer server = new CardViewerServer();
		GlobalSettingManager.getInstance().setValue("dev_http_server_url", server.getBaseUrl());
		return server;
	}

	private ViewerTestSupport() {
	}
}
