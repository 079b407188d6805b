package com.cysanix.launcher.cardui.smartpage.popup;

import android.os.Handler;
import android.widget.PopupWindow;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.controller.CardUiSettings;

/**
 * Base of the popups shown over home (default launcher, theme return, theme grade). They show
 * only where the smart page cannot take the screen; a popup not yet shown or dismissed has no
 * window.
 */
public class SmartPagePopup {
	protected Launcher launcher;
	protected PopupWindow popupWindow;
	/** Runs the popup's delayed steps on the main thread; dismissing drops those still waiting. */
	protected Handler handler = new Handler();

	public SmartPagePopup(Launcher launcher) {
		this.launcher = launcher;
	}

	/** True when the device shows no smart page, or the smart page is turned off. */
	protected boolean isSmartPageUnavailable() {
		return !Utilities.isSupportedCard(launcher) || !CardUiSettings.isSmartPageEnabled(launcher);
	}

	public void showDefaultLauncherSetupPopup() {
	}

	public boolean isDismissed() {
		return popupWindow == null;
	}

	public void dismissMenuPopupWindow() {
		handler.removeCallbacksAndMessages(null);
	}
}
