/*
 * Static helpers that build and show CommonDialog instances: a yes/no age confirmation that goes
 * through LauncherBridge's agreement request, and a network error notice with one button.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.Activity;

import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.device.NetworkMessages;

/**
 * 각종 다이얼로그들과 관련된 객체
 */
public class PopupDialogs {
	public static void showFourteenYearCheckDlg(final Activity activity) {
		// With a null listener, agreeing finishes the activity and declining only closes the
		// dialog.
		showFourteenYearCheckDlg(activity, null);
	}

	public static void showFourteenYearCheckDlg(final Activity activity, final SimpleActionListener listener) {
		CommonDialog dialog = new CommonDialog();
		dialog.setTitle(R.string.smartpage_term_fourteen_dlg_title)
				.setContent(R.string.smartpage_term_fourteen_dlg_content)
				.setPositiveButtonListener(new CommonDialog.ActionListener() {

					@Override
					public void doLastAction() {
						// The caller's listener, or finishing the activity, runs when
						// LauncherBridge invokes this callback, not at the moment yes is pressed.
						LauncherBridge.getInstance().requestDoAgreement(new SimpleActionListener() {
							@Override
							public void doAction() {
								if (listener != null) {
									listener.doAction();
								} else {
									activity.finish();
								}
							}
						});
					}
				}).setNegativeButtonListener(new CommonDialog.ActionListener() {

					@Override
					public void doLastAction() {
						if (listener != null)
							listener.doAction();
					}
				});
		// The cancel and OK buttons are relabeled no and yes.
		dialog.setCancelBtnText(R.string.no);
		dialog.setOkBtnText(R.string.yes);
		dialog.show(activity.getFragmentManager());
	}

	public static void showNetworkBlockingDlg(SmartPageView pageView) {
		CommonDialog blockingDialog = new CommonDialog();
		// Only the OK button remains and it has no listener, so pressing it just closes the
		// dialog.
		blockingDialog.setContent(NetworkMessages.networkErrorMsgResource(pageView.getContext())).setHideNegativeButton(true);
		blockingDialog.show(pageView.getActivity().getFragmentManager());
	}
}
