package com.cysanix.cardviewer;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.service.CardPlusRecoveryService;
import com.cysanix.cardviewer.service.CardPlusRecoveryServiceDP;
import com.cysanix.cardviewer.util.StatusBarUtils;

/**
 * Helpers of the viewer's host.
 */
public class CardViewerUtils {

	/** Paints the status bar in the current home's colour. */
	public static void updateTheme(FragmentActivity activity) {
		StatusBarUtils.setStatusBarColor(activity, PageController.getInstance().getHomeColor(activity));
	}

	/** The recovery service of the host's process: the DP one when the viewer runs in its own process. */
	public static Class<?> getServiceClass(Activity activity) {
		return CardViewerOperator.isTwoProcessMode(activity) ? CardPlusRecoveryServiceDP.class : CardPlusRecoveryService.class;
	}
}
